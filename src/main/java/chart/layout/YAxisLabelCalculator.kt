/*
 * Turns raw y-axis numbers into YAxisValue entries that carry formatted text and draw flags.
 * calculateYAxisLabel refills formattedYAxisValues, which callers read afterwards. The text comes
 * from K/B/M formatting when useKBMFormat is set, and otherwise from a DecimalFormat that is
 * rebuilt each time numberFormat is assigned.
 */
package chart.layout

import app.chart.label.NumberFormatUtils
import java.text.DecimalFormat

class YAxisLabelCalculator {
    
    internal var useKBMFormat = false
    
    internal var numberFormat = "#,##0.000"
        set(value) {
            field = value
            decimalFormat = DecimalFormat(value)
        }
    private var decimalFormat = DecimalFormat(numberFormat)

    internal val formattedYAxisValues = ArrayList<YAxisValue>()

    internal fun calculateYAxisLabel(
            yAxisValues: Collection<Double>,
            isShowOnlyMinMaxValueOnYAxis: Boolean,
            isDrawGridLine: ((Double) -> Boolean)? = null
    ) {
        // The list is cleared first, so if any exception occurs during mapping, runCatching leaves
        // it empty rather than holding stale entries.
        formattedYAxisValues.clear()
        formattedYAxisValues.addAll(
            runCatching {
                // NaN values are removed before indexing, so i counts only real values. With the
                // min/max-only flag set and five values, only indices 0 and 4 get a label, and
                // with two or fewer values every entry does. Grid lines default to drawn when no
                // predicate is given.
                yAxisValues.toList()
                    .filterNot { it.isNaN() }
                    .mapIndexed { i, value ->
                        YAxisValue(
                            value,
                            (if (useKBMFormat) NumberFormatUtils.formatToKBM(value, 3)
                            else decimalFormat.format(value))!!,
                            !isShowOnlyMinMaxValueOnYAxis ||
                                yAxisValues.count { !it.isNaN() } <= 2 ||
                                i == 0 ||
                                i == yAxisValues.count { !it.isNaN() } - 1
                                ,
                            isDrawGridLine?.invoke(value) ?: true,
                        )
                    }
            }.getOrNull() ?: emptyList()
        )
    }
}
