package app.model;

/** The short and long name of an index, in one language. */
public class IndexName {
    private final String name;
    private final String longName;

    public IndexName(String name, String longName) {
        this.name = name;
        this.longName = longName;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }
}
