/*
 * Starts a coroutine through its dispatcher in a cancellable way and, if dispatching throws,
 * reports the exception to a completion before rethrowing it. The first function builds the
 * coroutine from a receiver-taking suspend block, while the second resumes a continuation that
 * already exists and sends failures to a separately given completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.internal.resumeCancellableWithInternal

internal fun <R, T> (suspend R.() -> T).startCoroutineCancellable(receiver: R, completion: Continuation<T>) {
    try {
        // The coroutine is created without interception, then wrapped by intercepted() so the
        // dispatcher schedules its first step, which is started by resuming with Unit.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWithInternal(Result.success(Unit))
    } catch (e: Throwable) {
        dispatcherFailure(completion, e)
    }
}

internal fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: Continuation<*>) {
    try {
        intercepted().resumeCancellableWithInternal(Result.success(Unit))
    } catch (e: Throwable) {
        dispatcherFailure(fatalCompletion, e)
    }
}

// Reports the failure to the completion (unwrapping a DispatchException) and rethrows it
private fun dispatcherFailure(completion: Continuation<*>, e: Throwable) {
    val reportException = if (e is DispatchException) e.cause else e
    completion.resumeWith(Result.failure(reportException))
    throw reportException
}
