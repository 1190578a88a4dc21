/*
 * Computes ROC line data from times and closes, using the state's timePeriod.
 */
package app.indicator.tidata

import app.chart.tiformat.LineMap
import app.model.MacdState
import chart.indicator2.ChartIndicator
import chart.indicator2.RocCalculator

class RocTiProvider(state: MacdState) : ChartIndicator<MacdState>(state) {
    override fun getTiData(
            timeList: List<Long>,
            openList: List<Double>,
            highList: List<Double>,
            lowList: List<Double>,
            closeList: List<Double>,
            volumeList: List<Long>,
    ): LineMap<*>? {
        // Only the closing prices are used, so the open, high, low and volume lists have no effect
        // here.
        return RocCalculator.calculateRoc(timeList, closeList, state.timePeriod)
    }
}
