/*
 * Scope for a producing coroutine that can send and exposes its channel.
 */
package channels

import kotlinx.coroutines.CoroutineScope

interface ProducerScope<in E> : CoroutineScope, SendChannel<E> {

    val channel: SendChannel<E>
}
