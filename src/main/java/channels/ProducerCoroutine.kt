/*
 * Runs a producing coroutine that owns a channel and closes it when the coroutine completes
 * normally or is cancelled.
 */
package channels

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.handleCoroutineException

private class ProducerCoroutine<E>(
    parentContext: CoroutineContext, channel: Channel<E>
) : ChannelCoroutine<E>(parentContext, channel, true, true), ProducerScope<E> {
    override val isActive: Boolean
        get() = super.isActive

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // When close(cause) returns false and the cause is not marked handled, it is reported
        // through this context's exception handling.
        if (!_channel.close(cause) && !handled) handleCoroutineException(context, cause)
    }

    override fun onCompleted(value: Unit) { _channel.close() }
}
