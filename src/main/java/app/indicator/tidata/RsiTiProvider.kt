/*
 * Computes RSI line data from times and closes, and adds an SMA line when the state asks for it.
 */
package app.indicator.tidata

import app.chart.tiformat.LineMap
import app.model.RsiState
import chart.indicator2.ChartIndicator
import chart.indicator2.RsiCalculator

class RsiTiProvider(state: RsiState) : ChartIndicator<RsiState>(state) {
    override fun getTiData(
            timeList: List<Long>,
            openList: List<Double>,
            highList: List<Double>,
            lowList: List<Double>,
            closeList: List<Double>,
            volumeList: List<Long>,
    ): LineMap<*>? {
        // An empty openList stands for no bars, so null is returned before any calculation.
        if (openList.isEmpty()) return null
        // The SMA flag comes before both periods, and timePeriod comes before timePeriodSMA.
        return RsiCalculator.calculateRsi(
                timeList, closeList,
                state.isShowSMA, state.timePeriod, state.timePeriodSMA,
        )
    }
}
