/*
 * listOf, of and build behave alike: each returns a new ArrayList copied from the arguments, so
 * callers may add or remove; no arguments give an empty list.
 */
package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes a (mutable) list of the given items.
 */
public final class MethodListBuilder {

    private MethodListBuilder() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @SafeVarargs
    public static <T> List<T> of(T... items) {
        return listOf(items);
    }

    @SafeVarargs
    public static <T> List<T> build(T... items) {
        return listOf(items);
    }
}
