/*
 * Static wrappers over java.util.Objects, plus a toString that returns a caller's string for null.
 */
package util;

import java.util.Objects;

public class ObjectUtils {

    /**
     * 等同于 {@link Objects#equals(Object, Object)}
     */
    public static boolean equals(Object left, Object right) {
        return Objects.equals(left, right);
    }

    /**
     * 等同于 {@link Objects#hash(Object...)}
     */
    public static int hash(Object... values) {
        // values is passed on as the varargs array, so the result equals Arrays.hashCode of the
        // arguments.
        return Objects.hash(values);
    }

    /**
     * 等同于 {@link Objects#requireNonNull(Object)}
     */
    public static <T> T requireNonNull(T obj) {
        return Objects.requireNonNull(obj);
    }

    /**
     * 当给定的对象为 null 时，把它变成一个预定义字符串。
     */
    public static String toString(Object obj, String nullDefault) {
        // nullDefault may itself be null, in which case null is returned.
        if( obj != null ) {
            return obj.toString();
        }
        else {
            return nullDefault;
        }
    }

    /**
     * 等同于 {@link Objects#requireNonNull(Object, String)}
     */
    public static <T> T requireNonNull(T obj, String message) {
        return Objects.requireNonNull(obj, message);
    }

}
