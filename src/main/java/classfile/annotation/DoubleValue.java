package classfile.annotation;

import classfile.ConstantPool;

/**
 * Double value
 */
public class DoubleValue extends ElementValue {
    int constIndex;        // index refer to the actual double value in the constant pull

    public DoubleValue(int constIndex, ConstantPool pool) {
        // 'D' is the tag for a double constant.
        super('D', pool);
        this.constIndex = constIndex;
    }

    public double getValue() {
        throw null;
    }

    public String toString() {
        return Double.toString(getValue());
    }
}
