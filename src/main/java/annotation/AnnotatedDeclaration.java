/*
 * Describes a declaration that carries annotations: its reflective element, its list of
 * LoginOrLogoutInterface annotations, and lookup of one by qualified name.
 */
package annotation;

import annotationmodel.AnnotationOwner;
import names.QualifiedName;

import java.lang.reflect.AnnotatedElement;
import java.util.List;

public interface AnnotatedDeclaration extends AnnotationOwner {

    public AnnotatedElement getElement();

    public List<LoginOrLogoutInterface> getAnnotations();

    public LoginOrLogoutInterface findAnnotation(QualifiedName annotationName);
}
