/*
 * Gives type projections value equality based on their star flag, projection kind and type. They
 * print as "*" for a star, the bare type when invariant, or the kind followed by the type.
 */
package setops;

import kotlin.reflect.jvm.internal.impl.types.Variance;

public abstract class AbstractTypeProjection implements TypeProjection {

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof TypeProjection) {
            TypeProjection another = (TypeProjection) obj;

            if (this.isStarProjection() != another.isStarProjection()) return false;
            if (this.getProjectionKind() != another.getProjectionKind()) return false;

            return this.getType().equals(another.getType());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = this.getProjectionKind().hashCode();
        // A type with no expected type contributes 19, and a star contributes 17, in place of the
        // type's own hash; either value is added to 31 times the kind's hash.
        if (TypeUtils.noExpectedType(this.getType())) {
            result = 31 * result + 19;
        } else {
            result = 31 * result + (this.isStarProjection() ? 17 : this.getType().hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        if (this.isStarProjection()) {
            return "*";
        } else if (this.getProjectionKind() == Variance.INVARIANT) {
            return this.getType().toString();
        } else {
            return this.getProjectionKind() + " " + this.getType();
        }
    }
}
