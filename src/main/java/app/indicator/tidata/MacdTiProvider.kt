/*
 * Computes MACD line data from times and closes alone, using the state's two periods and its diff
 * value.
 */
package app.indicator.tidata

import app.chart.tiformat.LineMap
import app.model.DiffState
import chart.indicator2.ChartIndicator
import chart.indicator2.MacdCalculator

class MacdTiProvider(state: DiffState) : ChartIndicator<DiffState>(state) {
    override fun getTiData(
            timeList: List<Long>,
            openList: List<Double>,
            highList: List<Double>,
            lowList: List<Double>,
            closeList: List<Double>,
            volumeList: List<Long>,
    ): LineMap<*>? {
        // timePeriod1 and timePeriod2 are passed in that order, and swapping them would change the
        // result silently.
        return MacdCalculator.calculateMacd(timeList, closeList, state.timePeriod1, state.timePeriod2, state.diff)
    }
}
