package classfile.annotation;

import classfile.ConstantPool;

/**
 * Single element in an annotation
 */
public abstract class ElementValue {
    /**
     * One character naming the kind of value, given by each subclass.
     */
    char tag;
 
    /**
     * The constant pool argument is not stored; only the tag is kept.
     */
    ElementValue(char tag, ConstantPool constantPool) {
        this.tag = tag;
    }
}
