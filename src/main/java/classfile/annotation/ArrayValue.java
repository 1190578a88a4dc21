package classfile.annotation;

import classfile.ConstantPool;

/**
 * Array element
 */
public class ArrayValue extends ElementValue {
    ElementValue first = null;
    ElementValue[] values = null;

    /**
     * Constructor to create ArrayValue with null element which will be generated later
     */
    public ArrayValue(ConstantPool pool) {
        // '[' is the element value tag for an array.
        super('[', pool);
    }

    /**
     * set the value of the array
     */
    public void setValue(ElementValue[] values) {
        // first is set only for a non-empty array; null or empty input leaves it unchanged.
        this.values = values;
        if (values != null && values.length > 0)
            first = values[0];
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("{");
        if (values != null) {
            // Null values print as {}; three elements print as {a, b, c}.
            for (int i = 0; i < values.length; i++) {
                sb.append(values[i].toString());
                if (i + 1 < values.length)
                    sb.append(", ");
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
