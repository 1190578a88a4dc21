package classfile.annotation;

import classfile.ConstantPool;

/**
 * Char value
 */
public class CharValue extends ElementValue {
    int constIndex; // index refer to the actual char value in the constant pull


    public CharValue(int constIndex, ConstantPool pool) {
        // 'C' is the tag for a char constant.
        super('C', pool);
        this.constIndex = constIndex;
    }

    public char getValue() {
        throw null;
    }

    public String toString() {
        return Character.toString(getValue());
    }
}
