/*
 * Implements each z_2 lookup, from a name to a class, constructor, field, member, method,
 * annotated element or object, and each conversion back to a name, by passing its arguments to a
 * static method of y_2 with this instance first. No method here does any work itself, so the
 * outcome of every lookup depends entirely on y_2. The constructor sets up the two fields each
 * instance carries: a c_2 as the scanner, and a Store wrapping a new, empty HashMap.
 */
package reflect;

import reflect.a_2;
import dk.c_2;
import dk.y_2;
import dk.z_2;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;

import org.reflections.Store;

public class ReflectionsBase implements z_2 {
    public static final fk.a_2 LOG = fk.b_2.getLogger(ReflectionsBase.class);

    /**
     * transient keeps the scanner out of Java serialization, while store is serialized. A
     * deserialized instance therefore has a null scanner.
     */
    protected final transient a_2 scanner;
    /** the store used */
    protected final Store store;

    /**
     * Protected, so only subclasses and the package can create instances.
     */
    protected ReflectionsBase() {
        scanner = new c_2();
        store = new Store(new HashMap());
    }

    @Override
    public Class forClass(String obj, ClassLoader... classLoaders) {
        return y_2.a(this, obj, classLoaders);
    }

    @Override
    public Constructor forConstructor(String obj, ClassLoader... classLoaders) {
        return y_2.b(this, obj, classLoaders);
    }

    @Override
    public AnnotatedElement forElement(String obj, Class annotationType, ClassLoader[] classLoaders) {
        // Unlike its siblings, this method takes a plain array rather than varargs, so callers
        // must pass the class loaders as an array.
        return y_2.c(this, obj, annotationType, classLoaders);
    }

    @Override
    public Field forField(String obj, ClassLoader... classLoaders) {
        return y_2.d(this, obj, classLoaders);
    }

    @Override
    public Member forMember(String obj, ClassLoader... classLoaders) {
        return y_2.e(this, obj, classLoaders);
    }

    @Override
    public Method forMethod(String obj, ClassLoader... classLoaders) {
        return y_2.f(this, obj, classLoaders);
    }

    @Override
    public Object forName(String obj, Class type,ClassLoader... classLoaders) {
        return y_2.g(this, obj, type, classLoaders);
    }

    @Override
    public Collection forNames(Collection names, Class type, ClassLoader... classLoaders) {
        // Raw collections: the compiler does not check the element types of names or of the
        // result.
        return y_2.h(this, names, type, classLoaders);
    }

    @Override
    public String toName(Class cls) {
        // Overloads are chosen from the compile-time type. Example: a Method held in an
        // AnnotatedElement variable goes to toName(AnnotatedElement) and y_2.k, not to y_2.n.
        return y_2.j(this, cls);
    }

    @Override
    public Collection toNames(Collection objs) {
        // A single Collection argument selects this overload, not the varargs toNames below.
        return y_2.o(this, objs);
    }

    @Override
    public String toName(AnnotatedElement element) {
        return y_2.k(this, element);
    }

    @Override
    public Collection toNames(AnnotatedElement... elements) {
        return y_2.p(this, elements);
    }

    @Override
    public String toName(Constructor constructor) {
        return y_2.l(this, constructor);
    }

    @Override
    public String toName(Field field) {
        return y_2.m(this, field);
    }

    @Override
    public String toName(Method m) {
        return y_2.n(this, m);
    }
}
