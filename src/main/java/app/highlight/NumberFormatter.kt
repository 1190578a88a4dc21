/*
 * Formats numbers as text with a fixed number of decimals, shortening large magnitudes with K, M
 * or B suffixes.
 */
package app.highlight

import java.text.DecimalFormat

object NumberFormatter {
    /**
     * Example: digit 2 with commas gives "#,##0.00"; digit 0 without commas gives "0".
     */
    fun buildPattern(digit: Int, withComma: Boolean): String {
        var pattern = if (withComma) "#,##0" else "0"
        if (digit > 0) {
            pattern += "."
            for (i in 0 until digit) {
                pattern += "0"
            }
        }
        return pattern
    }

    fun formatToKBM(number: Number?, digit: Int): String = runCatching {
        when {
            number != null -> number.toDouble().let { num ->
                DecimalFormat(buildPattern(digit, true)).also {
                    it.isParseBigDecimal = true
                }.let { d ->
                    when {
                        // Example: 2500000 with digit 1 becomes 2500000 / 1000000 = 2.5, shown as
                        // "2.5M".
                        num > 0 -> when {
                            num >= 1000000000 -> "${d.format(num / 1000000000f)}B"
                            num >= 1000000 -> "${d.format(num / 1000000f)}M"
                            num >= 1000 -> "${d.format(num / 1000f)}K"
                            else -> d.format(num + 0.0001f)
                        }
                        // Negatives format their absolute value behind a minus sign. Null input,
                        // or any exception, gives an empty string.
                        num < 0 -> "-${formatToKBM(-num, digit)}"
                        else -> "0"
                    }
                }
            }
            else -> ""
        }
    }.getOrNull() ?: ""
}
