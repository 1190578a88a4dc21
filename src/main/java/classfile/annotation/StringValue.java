package classfile.annotation;

import classfile.ConstantPool;

/**
 * String value
 */
public class StringValue extends ElementValue {
    int constIndex;     // index refer to the actual string value in the constant pull


    public StringValue(int constIndex, ConstantPool pool) {
        // Lowercase 's' is the tag for a String constant.
        super('s', pool);
        this.constIndex = constIndex;
    }

    public String getValue() {
        throw null;
    }

    public String toString() {
        // Wraps the value in double quotes, so abc prints as "abc".
        return "\"" + getValue() +"\"";
    }
}
