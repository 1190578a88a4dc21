/*
 * Reports whether a type is a type parameter and builds the result of substituting a replacement
 * type.
 */
package setops;

public interface TypeSubstitutionSupport {
    boolean isTypeParameter();

    KotlinType substitutionResult(KotlinType replacement);
}
