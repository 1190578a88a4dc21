/*
 * Runs suspend blocks at once on the calling thread, without going through a dispatcher, and turns
 * their immediate outcome into a return value, a completion or a rethrow. For a ScopeCoroutine,
 * the block's result goes to makeCompletingOnce, and COROUTINE_SUSPENDED is returned while the
 * block or its children are still running. For a plain continuation, the completion's thread
 * context is installed around the first step, and the result or failure is passed to that
 * completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * The scope is completed with the same unwrapped cause that the caller then receives.
 */
private fun ScopeCoroutine<*>.completeAndRethrow(e: DispatchException): Nothing {
    makeCompleting(CompletedExceptionally(e.cause))
    throw e.cause
}

/**
 * True unless cause is a TimeoutCancellationException raised by this same coroutine.
 */
private fun ScopeCoroutine<*>.isForeignTimeout(cause: Throwable): Boolean =
    cause !is TimeoutCancellationException || cause.coroutine !== this

// Runs the block in this coroutine without dispatching; returns COROUTINE_SUSPENDED while it has not completed
private fun <T, R> ScopeCoroutine<T>.undispatchedOrReturn(
    alwaysRethrow: Boolean,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    // A synchronous throw becomes an exceptional result, so it takes the same completion path as a
    // returned value.
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: DispatchException) {
        completeAndRethrow(e)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val new = makeCompletingOnce(result)
    // Children are still running, so the final state arrives later through resumption.
    if (new === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    afterCompletionUndispatched()
    if (new is CompletedExceptionally) {
        // When alwaysRethrow is false and the timeout belongs to this coroutine, the block's own
        // exception is thrown if it failed, and otherwise its plain result is returned.
        if (alwaysRethrow || isForeignTimeout(new.cause)) {
            throw new.cause
        } else if (result is CompletedExceptionally) throw result.cause
        return result
    } else return new.unboxState()
}

/**
 * Always rethrows the completion exception, including this coroutine's own timeout.
 */
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(
    receiver: R,
    block: suspend R.() -> T
): Any? = undispatchedOrReturn(true, receiver, block)

internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = actualCompletion.context
        // The context is installed only for the synchronous first step and is restored in finally
        // even if the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            probeCoroutineResumed(actualCompletion)
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw during the first step goes to the completion instead of propagating to the
        // caller.
        val cause = if (e is DispatchException) e.cause else e
        actualCompletion.resumeWith(Result.failure(cause))
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}
