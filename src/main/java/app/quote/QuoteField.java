package app.quote;

/**
 * One raw value of a quote record: the field id, its text and whether it came from a snapshot.
 */
public class QuoteField {
    private String field;
    private String value = "";
    private boolean snapshot;

    public QuoteField(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public boolean isSnapshot() {
        return snapshot;
    }

    public void setSnapshot(boolean snapshot) {
        this.snapshot = snapshot;
    }
}
