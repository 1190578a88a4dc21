/*
 * Computes KDJ line data from times, closes, highs and lows, using the state's rsvDay, kDay and
 * dDay.
 */
package app.indicator.tidata

import app.chart.tiformat.LineMap
import app.model.CciState
import chart.indicator2.ChartIndicator
import chart.indicator2.KdjCalculator

class KdjTiProvider(state: CciState) : ChartIndicator<CciState>(state) {
    override fun getTiData(
            timeList: List<Long>,
            openList: List<Double>,
            highList: List<Double>,
            lowList: List<Double>,
            closeList: List<Double>,
            volumeList: List<Long>,
    ): LineMap<*>? {
        // The three Double lists and the three periods must keep the calculator's order, because
        // swapped lists still compile.
        return KdjCalculator.calculateKdj(timeList, closeList, highList, lowList, state.rsvDay, state.kDay, state.dDay)
    }
}
