/*
 * Base for indicators that turn parallel time and OHLCV lists into a LineMap, plus a shared helper
 * that zips time and value lists into DataPoint series.
 */
package chart.indicator2

import app.model.TiState
import chart.line.DataPoint
import app.chart.tiformat.LineMap

abstract class ChartIndicator<STATE : TiState>(
    val state: STATE,
) {

    companion object {

        @JvmStatic
        fun createTiLineData(timeList: List<Long>, valueList: List<Double?>): List<DataPoint> {
            // Unequal lengths give an empty series rather than a partial one; for example, 3 times
            // and 2 values give emptyList().
            if (timeList.size == valueList.size) {
                return timeList.mapIndexed { index, time ->
                    val value = valueList.getOrNull(index) ?: Double.NaN
                    DataPoint(time, value)
                }
            }
            return emptyList()
        }

    }

    abstract fun getTiData(
        timeList: List<Long>,
        openList: List<Double?>,
        highList: List<Double?>,
        lowList: List<Double?>,
        closeList: List<Double?>,
        volumeList: List<Long?>
    ): LineMap<*>

}
