/*
 * Computes OBV line data from times, closes, highs, lows and volumes, optionally with a weighted
 * closing price.
 */
package app.indicator.tidata

import app.chart.tiformat.LineMap
import app.model.MaState
import chart.indicator2.ChartIndicator
import chart.indicator2.ObvCalculator

class ObvTiProvider(state: MaState) : ChartIndicator<MaState>(state) {
    override fun getTiData(
            timeList: List<Long>,
            openList: List<Double>,
            highList: List<Double>,
            lowList: List<Double>,
            closeList: List<Double>,
            volumeList: List<Long>,
    ): LineMap<*>? {
        // An empty openList stands for no bars, so null is returned and the calculator is never
        // called.
        if (openList.isEmpty()) return null
        return ObvCalculator.calculateObv(timeList, closeList, highList, lowList, volumeList, state.isUseWeightedClosingPrice)
    }
}
