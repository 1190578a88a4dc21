/*
 * Describes something callable, either with positional arguments or with a map keyed by parameter,
 * together with its name, parameters, return type, type parameters, visibility and modifier flags.
 */
package jaldemex

import java.lang.reflect.InvocationTargetException
import kotlin.reflect.KParameter
import kotlin.reflect.KVisibility
import kotlin.reflect.full.IllegalCallableAccessException

public interface KCallable<R> : KAnnotatedElement {
    fun call(vararg args: Any?): R

    @Throws(
        CloneNotSupportedException::class,
        InstantiationException::class,
        InvocationTargetException::class,
        IllegalCallableAccessException::class
    )
    fun callBy(args: Map<KParameter, Any?>): R

    val name: String

    val parameters: List<KParameter>

    val returnType: KType

    val typeParameters: List<KTypeParameter>

    val visibility: KVisibility?

    val isAbstract: Boolean

    val isFinal: Boolean

    val isOpen: Boolean

    val isSuspend: Boolean
}
