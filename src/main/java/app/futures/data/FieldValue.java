/*
 * Pairs a field name fixed at construction with a mutable value and a snapshot flag. The value is
 * null and the flag false until their setters run.
 */
package app.futures.data;

public class FieldValue {
    private String field;
    private String value;
    private boolean snapshot ;
    public FieldValue(String field ) {
        this.field = field;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public boolean isSnapshot() {
        return snapshot;
    }

    public void setSnapshot(boolean snapshot) {
        this.snapshot = snapshot;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
