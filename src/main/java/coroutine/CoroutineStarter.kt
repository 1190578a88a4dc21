/*
 * Creates the coroutine, routes it through the context's interceptor, then resumes it with Unit so
 * its body starts running.
 */
package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) {
    createCoroutineUnintercepted(receiver, completion)
        .intercepted()
        .resumeWith(Result.success(Unit))
}
