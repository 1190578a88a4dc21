/*
 * Turns the decimal places cached for a futures code into a number-format pattern.
 */
package app.futures2

import app.futures.cache.MarketDataCache

object FutureDecimalHelper {

    /**
     * Null or empty codes give 0, and anything from the first dot on is dropped before the lookup,
     * so AB.1 is looked up as AB.
     */
    @JvmStatic
    fun getFutureDP(code: String?): Int =
        code?.let { if (it.isNotEmpty()) it else null }
            ?.let { if (it.contains(".")) it.substring(0, it.indexOf(".")) else it }
            ?.let { MarketDataCache.getFutureDP(it) }
            ?: 0

    @JvmStatic
    fun getFutureDecimalFormatPattern(code: String?): String =
        (getFutureDP(code).let { if (it > 0) it else null }
            ?.let { decimalPoint ->
                var pattern = "0."
                // Appends one zero per decimal place, so 2 gives 0.00, while 0 or less gives 0.
                for (i in 0 until decimalPoint) {
                    pattern += "0"
                }
                pattern
            }
            ?: "0")

}
