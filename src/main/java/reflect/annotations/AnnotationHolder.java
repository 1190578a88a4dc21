/*
 * Gives a list of e_2 values, a lookup of one by c_2, and the underlying AnnotatedElement.
 */
package reflect.annotations;

import reflect.annotations.e_2;
import java.lang.reflect.AnnotatedElement;
import java.util.List;
import qj.d_2;
import xj.c_2;

public interface AnnotationHolder extends d_2 {
   List<e_2> getAnnotations();

   e_2 findAnnotation(c_2 name);

   AnnotatedElement getElement();
}
