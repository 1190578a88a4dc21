/*
 * Callback contract for async calls: either a possibly null result or a failure.
 */
package app.network

interface ResultCallback<T> {
    fun onResponse(response: T?)

    fun onFailure(t: Throwable)
}
