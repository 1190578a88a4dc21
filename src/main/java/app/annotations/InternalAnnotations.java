/*
 * Keeps one shared set of two qualified annotation names. The set is built when the class loads
 * and is exposed through a getter on the singleton instance.
 */
package app.annotations;

import java.util.Set;

import kotlin.collections.SetsKt;

import name.QualifiedName;

public final class InternalAnnotations {
    public static final InternalAnnotations instance = new InternalAnnotations();
    /**
     * Built once, so every call to the getter returns this same set object.
     */
    private static final Set<QualifiedName> internalAnnotations = SetsKt.setOf(new QualifiedName[]{new QualifiedName("kotlin.internal.NoInfer"), new QualifiedName("kotlin.internal.Exact")});

    private InternalAnnotations() {
    }

    public final Set<QualifiedName> getInternalAnnotationsForResolve() {
        return internalAnnotations;
    }
}
