/*
 * Describes a declared type parameter by its name, upper bounds and variance.
 */
package jaldemex

import kotlin.reflect.KVariance

public interface KTypeParameter : KClassifier {
    val name: String

    val upperBounds: List<KType>

    val variance: KVariance
}
