/*
 * Adapts the chart indicator interface to BollingerBandsCalculator. It takes time, high, low and
 * close lists from the caller and reads the period and deviation from the AreaState on each call.
 */
package indicator

import app.chart.tiformat.LineMap
import app.model.AreaState
import chart.BollingerBandsCalculator
import chart.indicator2.ChartIndicator

class BollingerBandsIndicator(state: AreaState) : ChartIndicator<AreaState>(state) {

    override fun getTiData(timeList: List<Long>, openList: List<Double>, highList: List<Double>, lowList: List<Double>, closeList: List<Double>, volumeList: List<Long>): LineMap<*>? {
        // Mismatched high and low lengths yield null instead of a line map.
        if (highList.size != lowList.size) {
            return null
        }

        return BollingerBandsCalculator.calculateBB(timeList, highList, lowList, closeList, state.timePeriod, state.standardDeviation)
    }
}
