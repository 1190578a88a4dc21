/*
 * A marker interface that adds nothing beyond the substitution methods it inherits.
 */
package setops;

public interface TypeBoundsMarker extends TypeSubstitutionSupport {

}
