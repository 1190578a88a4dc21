/*
 * Abbreviates numbers for axis labels. Positive values get a B, M or K suffix chosen by magnitude,
 * negatives recurse on their absolute value behind a "-", and zero gives "0". Null, or any thrown
 * error, gives an empty string.
 */
package app.chart.label

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

object NumberFormatUtils {

    /**
     * True when value/divisor, rounded to digit decimals (a negative digit counts as 0), reaches
     * 1000; so 999,999.6 with digit 0 is promoted to "1M" instead of "1,000K".
     */
    private fun roundsToThousand(value: Double, divisor: Double, digit: Int): Boolean =
        BigDecimal(value / divisor).setScale(maxOf(digit, 0), RoundingMode.HALF_EVEN) >= BigDecimal(1000)

    private fun buildDecimalPattern(
        digit: Int,
        withComma: Boolean
    ): String {
        // For digit 2 with comma the pattern is "#,##0.00"; digit 0 or less leaves no decimal
        // part.
        var pattern = if (withComma) "#,##0" else "0"
        if (digit > 0) {
            pattern += "."
            for (index in 0..<digit)
                pattern += "0"
        }
        return pattern
    }

    @JvmStatic
    fun formatToKBM(number: Number?, digit: Int): String {
        return try {
            return if (number != null) {
                val value = number.toDouble()
                val numberFormat = DecimalFormat(buildDecimalPattern(digit, true)).apply {
                    isParseBigDecimal = true
                }

                if (value > 0) {
                    when {
                        value >= 1_000_000_000 || roundsToThousand(value, 1_000_000.0, digit) -> numberFormat.format(value / 1_000_000_000F) + "B"
                        value >= 1_000_000 || roundsToThousand(value, 1_000.0, digit) -> numberFormat.format(value / 1_000_000F) + "M"
                        // The 0.0001 nudge makes exact halves round upward under DecimalFormat's
                        // default half-even rounding, e.g. 2.5 with digit 0 prints "3" rather than
                        // "2".
                        value >= 1_000 || roundsToThousand(value + 0.0001F, 1.0, digit) -> numberFormat.format(value / 1_000F) + "K"
                        else -> numberFormat.format(value + 0.0001F)
                    }
                } else if (value < 0) {
                    "-" + formatToKBM(-value, digit)
                } else {
                    "0"
                }
            } else {
                ""
            }
        } catch (_: Throwable) {
            ""
        }
    }
}
