package classfile.annotation;

import classfile.ConstantPool;

/**
 * Byte value
 */
public class ByteValue extends ElementValue {
    int constIndex;  // index refer to the actual byte value in the constant pull

    public ByteValue(int constIndex, ConstantPool pool) {
        // 'B' is the tag for a byte constant.
        super('B', pool);
        this.constIndex = constIndex;
    }

    public byte getValue() {
        throw null;
    }

    public String toString() {
        return Byte.toString(getValue());
    }
}
