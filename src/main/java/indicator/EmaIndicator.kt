/*
 * Feeds closing prices and four period and visibility pairs from the CandleState into
 * EmaCalculator. The open, high, low and volume lists go unused.
 */
package indicator

import app.chart.tiformat.LineMap
import app.model.CandleState
import chart.indicator2.ChartIndicator
import chart.EmaCalculator

class EmaIndicator(state: CandleState) : ChartIndicator<CandleState>(state) {

    /**
     * State properties are read at call time, so the latest settings apply on each recompute.
     */
    override fun getTiData(timeList: List<Long>, openList: List<Double>, highList: List<Double>, lowList: List<Double>, closeList: List<Double>, volumeList: List<Long>): LineMap<*>? = EmaCalculator.calculateEMA(
            timeList, closeList, state.timePeriod1, state.timePeriod2, state.timePeriod3, state.timePeriod4,
            state.isShowLine1, state.isShowLine2, state.isShowLine3, state.isShowLine4
    )
}
