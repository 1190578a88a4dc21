/*
 * Feeds closing prices and four period and visibility pairs from the SmaState2 into WmaCalculator.
 * The open, high, low and volume lists go unused.
 */
package indicator

import app.chart.tiformat.LineMap
import app.model.SmaState2
import chart.indicator2.ChartIndicator
import chart.WmaCalculator

class WmaIndicator(state: SmaState2) : ChartIndicator<SmaState2>(state) {

    /**
     * State properties are read at call time, so the latest settings apply on each recompute.
     */
    override fun getTiData(timeList: List<Long>, openList: List<Double>, highList: List<Double>, lowList: List<Double>, closeList: List<Double>, volumeList: List<Long>): LineMap<*>? = WmaCalculator.calculateWMA(
            timeList, closeList, state.timePeriod1, state.timePeriod2, state.timePeriod3, state.timePeriod4,
            state.isShowLine1, state.isShowLine2, state.isShowLine3, state.isShowLine4
    )
}
