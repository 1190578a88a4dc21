/*
 * Wraps a cancellable continuation that waits for a ChannelResult as a Waiter, and forwards
 * segment-cell cancellation registration to it.
 */
package channels

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Waiter
import kotlinx.coroutines.internal.Segment

internal class ContinuationWaiter<E>(
    @JvmField val continuation: CancellableContinuation<ChannelResult<E>>
) : Waiter {
    override fun invokeOnCancellation(segment: Segment<*>, index: Int) {
        continuation.invokeOnCancellation(segment, index)
    }
}
