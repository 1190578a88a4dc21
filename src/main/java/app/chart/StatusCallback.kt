/*
 * Single-method interface that reports success or failure, so callers can pass a lambda.
 */
package app.chart

fun interface StatusCallback {
    fun onResult(isSuccess: Boolean)
}
