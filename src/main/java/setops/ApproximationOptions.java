/*
 * Immutable holder of two booleans, one for leaving non-type-parameter types and one for
 * intersecting upper bounds. Both are fixed in the constructor and only read back through getters.
 */
package setops;

public final class ApproximationOptions {
    private final boolean leaveNonTypeParameterTypes;
    private final boolean intersectUpperBounds;

    public ApproximationOptions(boolean leaveNonTypeParameterTypes, boolean intersectUpperBounds) {
        this.leaveNonTypeParameterTypes = leaveNonTypeParameterTypes;
        this.intersectUpperBounds = intersectUpperBounds;
    }

    public final boolean getIntersectUpperBounds() {
        return intersectUpperBounds;
    }

    public final boolean getLeaveNonTypeParameterTypes() {
        return leaveNonTypeParameterTypes;
    }
}
