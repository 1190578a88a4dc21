/*
 * Receiving side of a channel: suspending, result-wrapped and non-suspending receive, cancellation
 * and iteration.
 */
package channels

import java.util.concurrent.CancellationException

interface ReceiveChannel<out E> {

    suspend fun receive(): E

    suspend fun receiveCatching(): ChannelResult<E>

    fun tryReceive(): ChannelResult<E>

    fun cancel(cause: CancellationException? = null)

    operator fun iterator(): ChannelIterator<E>
}
