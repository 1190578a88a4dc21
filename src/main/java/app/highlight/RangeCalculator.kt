/*
 * Finds value extents within the part of each series that xMapper.valueRange.filterSubList
 * returns, and finds the highest or lowest OriginalChartValues entry with its index. NaN values
 * are dropped before comparing. Exceptions are caught: the range methods print the stack trace and
 * return whatever bounds were set before the failure, and the finders return null.
 */
package app.highlight

import com.talrotia.chart.library.data.OriginalChartValues
import indicator.ChartLine
import kotlin.Pair
import kotlin.math.max
import kotlin.math.min

object RangeCalculator {

    @JvmStatic
    fun calculateNumberRange(xMapper: AxisMapper, dataList: List<Number>): DoubleValueRange {
        var maxValue = Double.NaN
        var minValue = Double.NaN
        runCatching {
            // An empty or all-NaN filtered list leaves both bounds NaN.
            xMapper.valueRange.filterSubList(dataList).filter { !it.toDouble().isNaN() }
                .also { list ->
                    maxValue = list.map { it.toDouble() }.maxOrNull() ?: Double.NaN
                    minValue = list.map { it.toDouble() }.minOrNull() ?: Double.NaN
                }
        }.onFailure {
            it.printStackTrace()
        }
        return DoubleValueRange(minValue, maxValue)
    }

    @JvmStatic
    fun calculateOriginalChartValueRange(xMapper: AxisMapper, dataList: List<OriginalChartValues>): DoubleValueRange {
        var maxValue = Double.NaN
        var minValue = Double.NaN
        runCatching {
            // An entry is kept only if both max and min are non-NaN, and the two bounds come from
            // different fields, e.g. (max 5, min 2) and (max 4, min 1) give 1 to 5.
            xMapper.valueRange.filterSubList(dataList)
                .filter { !it.max.isNaN() && !it.min.isNaN() }
                .also { list ->
                    maxValue = list.map { it.max }.maxOrNull() ?: Double.NaN
                    minValue = list.map { it.min }.minOrNull() ?: Double.NaN
                }
        }.onFailure {
            it.printStackTrace()
        }
        return DoubleValueRange(minValue, maxValue)
    }

    @JvmStatic
    fun calculateTiDataRange(xMapper: AxisMapper, data: List<ChartLine>): DoubleValueRange {
        var maxValue = Double.NaN
        var minValue = Double.NaN
        runCatching {
            // Bounds are merged across lines, e.g. lines spanning 2..5 and 1..3 give 1..5; a line
            // with no values leaves them unchanged.
            data.forEach { line ->
                xMapper.valueRange.filterSubList(line.dataList)
                    .filter { !it.value.isNaN() }
                    .also { list ->
                        list.map { it.value }.maxOrNull()?.also { value ->
                            maxValue = if (maxValue.isNaN()) value else max(maxValue, value)
                        }
                        list.map { it.value }.minOrNull()?.also { value ->
                            minValue = if (minValue.isNaN()) value else min(minValue, value)
                        }
                    }
            }
        }.onFailure {
            it.printStackTrace()
        }
        return DoubleValueRange(minValue, maxValue)
    }

    @JvmStatic
    fun findOriginalChartValueWithMaxValue(
        xMapper: AxisMapper,
        dataList: List<OriginalChartValues>,
        isUseCloseValue: Boolean
    ): Pair<Int, Double>? {
        val values  = findExtremeOriginalChartValue(xMapper, dataList, isUseCloseValue, true) ?: return null
        // indexOf searches the full dataList, so the index refers to the unfiltered list; the
        // value comes from the same field the selector compared.
        return dataList.indexOf(values) to if (isUseCloseValue) values.close else values.high
    }

    @JvmStatic
    fun findOriginalChartValueWithMinValue(
        xMapper: AxisMapper,
        dataList: List<OriginalChartValues>,
        isUseCloseValue: Boolean
    ): Pair<Int, Double>? {
        val values  = findExtremeOriginalChartValue(xMapper, dataList, isUseCloseValue, false) ?: return null
        return dataList.indexOf(values) to if (isUseCloseValue) values.close else values.low
    }

    private fun findExtremeOriginalChartValue(xMapper: AxisMapper, dataList: List<OriginalChartValues>, isUseCloseValue: Boolean, isMax: Boolean): OriginalChartValues? {
        // With isUseCloseValue, both directions compare close; otherwise max compares high and min
        // compares low.
        val valueSelector: (OriginalChartValues) -> Double = {
            if (isUseCloseValue) it.close else if (isMax) it.high else it.low
        }
        return runCatching {
            val list = xMapper.valueRange.filterSubList(dataList).filter { !valueSelector(it).isNaN() }
            // An empty filtered list gives null, which the public finders return as is.
            if (isMax) list.maxByOrNull(valueSelector) else list.minByOrNull(valueSelector)
        }.getOrNull()
    }
}
