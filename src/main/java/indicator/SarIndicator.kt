/*
 * Passes time, high and low lists with the two acceleration settings from the ChartState to
 * SarCalculator, and ignores the other price lists.
 */
package indicator

import app.chart.tiformat.LineMap
import app.model.ChartState
import chart.indicator2.ChartIndicator
import chart.SarCalculator

class SarIndicator(state: ChartState) : ChartIndicator<ChartState>(state) {

    override fun getTiData(timeList: List<Long>, openList: List<Double>, highList: List<Double>, lowList: List<Double>, closeList: List<Double>, volumeList: List<Long>): LineMap<*>? {
        // High and low must pair up index by index, so differing sizes give null.
        if (highList.size != lowList.size) {
            return null
        }

        return SarCalculator.calculateSAR(timeList, highList, lowList, state.maxAccelerationFactor, state.accelerationFactor)
    }
}
