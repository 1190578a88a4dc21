/*
 * A type argument made of a variance kind and a type, or a star projection; refine returns a
 * version adjusted by the given refiner.
 */
package setops;

import kotlin.reflect.jvm.internal.impl.types.Variance;

import refinement.KotlinTypeRefiner;
import typesystem.TypeArgumentMarker;

public interface TypeProjection extends TypeArgumentMarker {
    boolean isStarProjection();

    Variance getProjectionKind();

    KotlinType getType();

    TypeProjection refine(KotlinTypeRefiner kotlinTypeRefiner);
}
