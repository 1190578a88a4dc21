/*
 * A continuation contract: a context plus a callback that receives success or failure.
 */
package coroutine

import kotlin.coroutines.CoroutineContext

interface Continuation<T> {
    val context: CoroutineContext
    fun resumeWith(result: Result<T>)
}
