/*
 * Computes WILL %R line data, plus an optional SMA line, from times, highs, lows and closes, using
 * the state's periods.
 */
package app.indicator.tidata

import app.chart.tiformat.LineMap
import app.model.WillPRState
import chart.indicator2.ChartIndicator
import chart.indicator2.WillPrCalculator

class WillPrTiProvider(state: WillPRState) : ChartIndicator<WillPRState>(state) {
    override fun getTiData(
            timeList: List<Long>,
            openList: List<Double>,
            highList: List<Double>,
            lowList: List<Double>,
            closeList: List<Double>,
            volumeList: List<Long>,
    ): LineMap<*>? {
        // Mismatched lengths return null before any calculation. For example, 100 highs with 99
        // lows gives null.
        if (highList.size != lowList.size) return null
        // The order here is high, low, close, unlike the close-first order used by the other
        // providers.
        return WillPrCalculator.calculateWillPR(
                timeList,
                highList,
                lowList,
                closeList,
                state.timePeriod,
                state.timePeriodSMA,
                state.isShowSMA,
        )
    }
}
