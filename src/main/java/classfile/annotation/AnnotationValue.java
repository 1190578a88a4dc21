package classfile.annotation;

import classfile.ConstantPool;

/**
 * Element value representing an annotation value
 * 
 */
public class AnnotationValue extends ElementValue {
    Annotation annotation;  // annotation, which holds the type of annotation and corresponding value

    public AnnotationValue(Annotation annotation, ConstantPool pool) {
        // '@' is the element value tag for a nested annotation.
        super('@', pool);
        this.annotation = annotation;
    }

    public String toString() {
        // Delegates, so the value prints as the annotation does, starting with "@".
        return annotation.toString();
    }
}
