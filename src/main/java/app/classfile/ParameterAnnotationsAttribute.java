/*
 * Decodes a parameter-annotations attribute into one Annotation array per parameter and prints
 * them.
 */
package app.classfile;

import app.classfile.annotation.Annotation;

public class ParameterAnnotationsAttribute extends Attribute {
    public Annotation[][] getAnnotations() {
        try {
            return new AnnotationsAttribute.AnnotationsParser(data, null).parseParameterAnnotations();
        } catch (Exception e) {
            // Only the failure's text is kept, and the original exception is not attached as the
            // cause.
            throw new RuntimeException(e.toString());
        }
    }

    @Override
    public String toString() {
        Annotation[][] annotations = getAnnotations();
        StringBuilder builtString = new StringBuilder();
        for (Annotation[] parameterAnnotations : annotations) {
            for (Annotation annotation : parameterAnnotations) {
                builtString.append(annotation.toString());
                builtString.append(" ");
            }
            builtString.append(", ");
        }
        // Each annotation is followed by a space and each parameter by ", ". The regex then
        // removes spaces before commas and the final ", ". Example: parameters [A] and [B] build
        // "A , B , ", which becomes "A, B".
        return builtString.toString().replaceAll(" (?=,)|, $", "");
    }
}
