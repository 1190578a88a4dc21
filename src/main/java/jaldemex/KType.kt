/*
 * Describes one use of a type: its classifier, its type argument projections and its nullability
 * marker.
 */
package jaldemex

public interface KType : KAnnotatedElement {
    val arguments: List<KTypeProjection>

    val classifier: KClassifier?

    val isMarkedNullable: Boolean
}
