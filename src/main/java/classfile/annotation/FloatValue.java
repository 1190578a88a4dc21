package classfile.annotation;

import classfile.ConstantPool;

/**
 * Float value
 */
public class FloatValue extends ElementValue {
    int constIndex;         // index refer to the float value in the constant pull

    public FloatValue(int constIndex, ConstantPool pool) {
        // 'F' is the tag for a float constant.
        super('F', pool);
        this.constIndex = constIndex;
    }

    public float getValue() {
        throw null;
    }

    public String toString() {
        return Float.toString(getValue());
    }
}
