package app.chart

/**
 * This has the same shape as StatusCallback, but the two types cannot stand in for each other.
 */
fun interface SuccessCallback {
    fun onResult(isSuccess: Boolean)
}
