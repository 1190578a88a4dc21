package chart.format

import app.code.UsCodeUtils

object FutureFormatter {
    /**
     * Get the number of decimal places of a future code.
     *
     * @param code : Real future code in String.
     * @return Int of precision.
     */
    @JvmStatic
    fun getFutureDP(code: String?): Int {
        // A null or empty code gives 0 decimal places.
        return if (code != null && !code.isEmpty()) {
            var futureCode = code
            // Everything from the first dot on is cut off before lookup, so "ABC.X" is looked up
            // as "ABC".
            if (futureCode.contains(".")) {
                futureCode = futureCode.substring(0, futureCode.indexOf("."))
            }
            UsCodeUtils.getFutureDP(futureCode)
        } else 0
    }

    /**
     * Build decimal format pattern like "0.000" according to precision.
     *
     * @param code : Real future code in String.
     * @return Pattern of decimal format pattern.
     */
    @JvmStatic
    fun getFutureDecimalFormatPattern(code: String?): String {
        val dp = getFutureDP(code)
        // With dp 3 this gives "0.000". A dp of 0 or less gives "0", with no point.
        return if (dp > 0) {
            var pattern = "0"
            pattern = pattern + "."
            for (i in 0 until dp) {
                pattern = pattern + "0"
            }
            pattern
        } else {
            "0"
        }
    }
}
