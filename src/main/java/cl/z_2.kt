/*
 * A y_2 built on d2_2 and linked to an optional parent. Both completion calls go through
 * makeCompleting, with an exception first wrapped in d0_2, and await and getCompleted cast the
 * stored result to T.
 */
package cl

internal class z_2<T>(
    parent: y1_2?
) : d2_2(true), y_2<T> {
    init { initParentJob(parent) }
    override val onCancelComplete get() = true
    override suspend fun await(): T = awaitInternal() as T
    override fun complete(value: T): Boolean = makeCompleting(value)
    override fun completeExceptionally(exception: Throwable): Boolean = makeCompleting(d0_2(exception))
    override fun getCompleted(): T = getCompletedInternal() as T
}
