/*
 * Turns raw y-axis numbers into YAxisValue entries kept in formattedYAxisValues. Each value is
 * formatted either with the KBM formatter or with a DecimalFormat built from numberFormatPattern.
 * Each call to calculateYAxisLabel clears the list and refills it, and setNumberFormat swaps the
 * pattern and formatter together so the next call uses the new pattern.
 */
package chart.data

import chart.util.formatToKBM
import java.text.DecimalFormat

internal class YAxisFormatter {
    internal var useKBMFormat = false
    internal var numberFormatPattern = "#,##0.000"
    /**
     * Not rebuilt when numberFormatPattern is assigned directly; only setNumberFormat keeps the
     * two in step.
     */
    internal var decimalFormat = DecimalFormat(numberFormatPattern)
    internal val formattedYAxisValues:ArrayList<YAxisValue> = arrayListOf()

    internal fun calculateYAxisLabel(yAxisValues: Collection<Number>, isShowOnlyMinMaxValueOnYAxis: Boolean, isDrawGridLine: ((Double) -> Boolean)? = null) {
        // TODO: Objects.isNull(yAxisValues)? 처리?
        formattedYAxisValues.clear()

        // Entries are built in a separate list before addAll, so any exception leaves
        // formattedYAxisValues empty rather than partly filled.
        val formattedYAxisYLabel = runCatching {
            val validCount = yAxisValues.count { it.toDouble().isNaN().not() }
            yAxisValues.toList()
                .filter { it.toDouble().isNaN().not()}
                .mapIndexed{ index, value ->

                val doubleValue = value.toDouble()

                // Indexes count only non-NaN values, so with only-min-max on, [1, NaN, 2, 3]
                // labels 1 and 3; a missing grid-line predicate draws every line.
                YAxisValue(
                    value = doubleValue,
                    text = if (useKBMFormat) doubleValue.formatToKBM(3) else decimalFormat.format(doubleValue),
                    isDrawLabel = isShowOnlyMinMaxValueOnYAxis.not() || validCount <= 2 || index == 0 || index == validCount - 1,
                    isDrawGridLine = isDrawGridLine?.invoke(doubleValue) ?: true
                )
            }
        }.getOrNull()

        formattedYAxisValues.addAll(formattedYAxisYLabel?: listOf())
    }

    internal fun setNumberFormat(value: String){
        numberFormatPattern = value
        decimalFormat = DecimalFormat(value)
    }
}
