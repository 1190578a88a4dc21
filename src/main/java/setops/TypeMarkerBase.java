/*
 * A marker interface that narrows TypeSystemMarker without adding any member of its own.
 */
package setops;

import typesystem.TypeSystemMarker;

public interface TypeMarkerBase extends TypeSystemMarker {
}
