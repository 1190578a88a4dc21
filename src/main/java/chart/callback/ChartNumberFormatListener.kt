/*
 * Single-method callback taking a number format string and a forceRefresh flag.
 */
package chart.callback

fun interface ChartNumberFormatListener {
    fun refreshNumberFormat(numberFormat: String, forceRefresh: Boolean)
}
