/*
 * Sending side: suspending or immediate send, closing with an optional cause, close callbacks.
 */
package channels

interface SendChannel<in E> {

    suspend fun send(element: E)

    fun trySend(element: E): ChannelResult<Unit>

    fun close(cause: Throwable? = null): Boolean

    fun invokeOnClose(handler: (cause: Throwable?) -> Unit)

    val isClosedForSend: Boolean
}
