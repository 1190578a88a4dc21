/*
 * Adds function modifier flags to a callable that is also a Kotlin Function.
 */
package jaldemex

public interface KFunction<R> : KCallable<R>, Function<R> {
    val isExternal: Boolean

    val isInfix: Boolean

    val isInline: Boolean

    val isOperator: Boolean

    override val isSuspend: Boolean
}
