package warrant.cbbc;

/**
 * One filter label of WarrantFilterPopup: the text shown, its position in the row and the
 * filter expression (e.g. "16=CALL") joined into the request when the label is selected.
 */
public class MenuAdapter {
    private final String name;
    private final String filter;

    public MenuAdapter(String name, int index, String filter) {
        this.name = name;
        this.filter = filter;
    }

    public String getName() {
        return name;
    }

    public String getFilter() {
        return filter;
    }
}
