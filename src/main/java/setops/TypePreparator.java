/*
 * An abstract single-method hook that turns one type marker into another, prepared one.
 */
package setops;

import typesystem.KotlinTypeMarker;

public abstract class TypePreparator {
    public abstract KotlinTypeMarker prepareType(KotlinTypeMarker type);
}
