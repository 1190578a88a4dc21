/*
 * Wraps a Waiter so that its string form names the wrapped waiter.
 */
package channels

import kotlinx.coroutines.Waiter

private class WaiterEB(
    @JvmField val waiter: Waiter
) {
    override fun toString(): String = "WaiterEB($waiter)"
}
