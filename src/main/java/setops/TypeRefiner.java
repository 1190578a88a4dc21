/*
 * An abstract single-method hook that maps one type marker to a refined one.
 */
package setops;

import typesystem.KotlinTypeMarker;

public abstract class TypeRefiner {
    public abstract KotlinTypeMarker refineType(KotlinTypeMarker type);
}
