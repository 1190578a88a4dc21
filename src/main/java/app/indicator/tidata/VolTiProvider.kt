/*
 * Computes volume line data from times and volumes, and adds an SMA line when state.isShowSMA is
 * true.
 */
package app.indicator.tidata

import app.chart.tiformat.LineMap
import app.model.SmaState
import chart.indicator2.ChartIndicator
import chart.indicator2.VolCalculator

class VolTiProvider(state: SmaState) : ChartIndicator<SmaState>(state) {
    override fun getTiData(
            timeList: List<Long>,
            openList: List<Double>,
            highList: List<Double>,
            lowList: List<Double>,
            closeList: List<Double>,
            volumeList: List<Long>,
    ): LineMap<*>? {
        // Only volumeList is used from the price data, so the price lists have no effect here.
        return VolCalculator.calculateVol(timeList, volumeList, state.isShowSMA, state.timePeriod, state.timePeriodSMA)
    }
}
