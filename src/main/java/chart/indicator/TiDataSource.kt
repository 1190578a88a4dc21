/*
 * Base class for indicator calculators that turn open, high, low, close and volume series into
 * line data for a given state. Subclasses implement getTiData and can use createTiLineData to pair
 * timestamps with computed values.
 */
package chart.indicator

import app.indicator.data.LineMapTiData
import app.indicator.state.IndicatorState2
import chart.data2.TiLineData

abstract class TiDataSource<STATE : IndicatorState2>(protected val state: STATE) {

    companion object TiLineFactory {
        @JvmStatic
        protected fun createTiLineData(
            timeList: List<Long>,
            valueList: List<Double>
        ): List<TiLineData> {
            // Lists of different sizes give an empty result rather than a partial pairing; with
            // equal sizes every index has a value.
            return if (timeList.size == valueList.size) timeList.mapIndexed { index, time ->
                TiLineData(time, valueList.getOrNull(index) ?: Double.NaN)
            } else {
                emptyList()
            }
        }
    }

    abstract fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*>?
}
