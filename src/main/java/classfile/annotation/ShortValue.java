package classfile.annotation;

import classfile.ConstantPool;

/**
 * Short value
 */
public class ShortValue extends ElementValue {
    int constIndex;         // index refer to the actual short value in the constant pull

    public ShortValue(int constIndex, ConstantPool pool) {
        // 'S' is the tag for a short constant.
        super('S', pool);
        this.constIndex = constIndex;
    }

    public short getValue() {
        throw null;
    }

    public String toString() {
        return Short.toString(getValue());
    }
}
