/*
 * Suspends a coroutine until a ListenableFuture finishes, then returns its value or rethrows the
 * underlying cause instead of the ExecutionException wrapper. A future that is already done is
 * read at once. Otherwise a listener on a direct executor resumes the continuation. Cancelling the
 * coroutine also cancels the future, and a WorkerStoppedException stops the given worker with its
 * reason.
 */
package app.work

import androidx.work.DirectExecutor
import androidx.work.ListenableWorker
import androidx.work.impl.WorkerStoppedException
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import workmanager.s_2

private val TAG = s_2.tagWithPrefix("WorkerWrapper")

@Throws(ExecutionException::class)
private fun <V> getUninterruptibly(future: Future<V>): V {
    // Interrupts are swallowed while blocking on get, then restored in finally so the caller still
    // sees the interrupt flag set.
    var interrupted = false
    try {
        while (true) {
            try {
                return future.get()
            } catch (e: InterruptedException) {
                interrupted = true
            }
        }
    } finally {
        if (interrupted) {
            Thread.currentThread().interrupt()
        }
    }
}

suspend fun <T> ListenableFuture<T>.awaitWithin(worker: ListenableWorker): T {
    try {
        if (isDone) return getUninterruptibly(this)
    } catch (e: ExecutionException) {
        throw e.unwrapCause()
    }

    return suspendCancellableCoroutine { cont ->
        addListener({
            try {
                cont.resume(getUninterruptibly(this))
            } catch (e: ExecutionException) {
                cont.resumeWithException(e.unwrapCause())
            }
        }, DirectExecutor.INSTANCE)
            .apply {
                cont.invokeOnCancellation { e ->
                    if (e is WorkerStoppedException)
                        worker.stop(e.reason)
                    // Passing false lets a computation that is already running finish
                    // uninterrupted.
                    cancel(false)
                }
            }
    }

}

private fun ExecutionException.unwrapCause(): Throwable {
    return cause!!
}
