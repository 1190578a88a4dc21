package classfile.annotation;

import classfile.ConstantPool;

/**
 * Enum value
 */
public class EnumValue extends ElementValue {
    int typeIndex; //element type index refer to the actual enum type in the constant pull
    int nameIndex; // element name index refer to the actual enum name in the constant pull

    /**
     * The constructor to store the enum type and name indexes
     */
    public EnumValue(int typeIndex, int nameIdx, ConstantPool pool) {
        // 'e' is the element value tag for an enum constant.
        super('e', pool);
        this.typeIndex = typeIndex;
        this.nameIndex = nameIdx;
    }

    public String getType() {
        throw null;
    }

    public String getValue() {
        throw null;
    }

    public String toString() {
        // Prints in Type.NAME form.
        return getType() + "." + getValue();
    }
}
