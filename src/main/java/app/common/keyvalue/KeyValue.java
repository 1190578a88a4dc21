/*
 * Holds a text, value and type string triple; each field starts as an empty string, and the
 * setters store whatever they are given, null included.
 */
package app.common.keyvalue;

public class KeyValue {

    String text = "";
    String value = "";
    String type = "";

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

}
