package classfile.annotation;

import classfile.ConstantPool;

/**
 * Bolean value
 */
public class BooleanValue extends ElementValue {
    int constIndex;     // index refer to the actual bolean value in the constant pull

    public BooleanValue(int constIndex, ConstantPool pool) {
        // 'Z' is the tag for a boolean constant.
        super('Z', pool);
        this.constIndex = constIndex;
    }

    public boolean getValue() {
        throw null;
    }

    public String toString() {
        return getValue() ? "true" : "false";
    }
}
