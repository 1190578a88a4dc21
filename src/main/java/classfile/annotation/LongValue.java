package classfile.annotation;

import classfile.ConstantPool;

/**
 * Long value
 */
public class LongValue extends ElementValue {
    int constIndex;      // index refer to the long value in the constant pull

    public LongValue(int constIndex, ConstantPool pool) {
        // 'J' is the tag for a long, since 'L' marks object types.
        super( 'J' , pool);
        this.constIndex = constIndex;
    }

    public long getValue() {
        throw null;
    }

    public String toString() {
        return Long.toString(getValue());
    }
}
