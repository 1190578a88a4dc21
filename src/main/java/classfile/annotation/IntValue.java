package classfile.annotation;

import classfile.ConstantPool;

/**
 * Integer value
 */
public class IntValue extends ElementValue {
    int constIndex;         // index refer to the integer value in the constant pull

    
    public IntValue(int constIndex, ConstantPool pool) {
        // 'I' is the tag for an int constant.
        super('I', pool);
        this.constIndex = constIndex;
    }
    public int getValue() {
        throw null;
    }

    public String toString() {
        return Integer.toString(getValue());
    }
}
