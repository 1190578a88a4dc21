/*
 * A coroutine context element that serves as its own key, so the singleton can be both added to a
 * context and used to look itself up; every other member delegates to the interface defaults.
 */
package cl

import kotlin.coroutines.CoroutineContext

internal object y2_2 : CoroutineContext.Element, CoroutineContext.Key<y2_2> {
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = super.fold(initial, operation)
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = super.get(key)
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = super.minusKey(key)
    override val key: CoroutineContext.Key<*> get() = this
    override fun plus(context: CoroutineContext): CoroutineContext = super.plus(context)
}
