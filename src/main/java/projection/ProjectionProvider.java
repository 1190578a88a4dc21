/*
 * Combines TypeConstructor and ConstructorMarker and adds one accessor returning a TypeProjection.
 */
package projection;

import markers.ConstructorMarker;
import setops.TypeConstructor;
import setops.TypeProjection;

public interface ProjectionProvider extends TypeConstructor, ConstructorMarker {
    TypeProjection getProjection();
}
