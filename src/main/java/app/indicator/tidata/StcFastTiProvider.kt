/*
 * Computes fast STC line data from times, closes, highs and lows, using the state's K and D
 * periods.
 */
package app.indicator.tidata

import app.chart.tiformat.LineMap
import app.model.StcFastState
import chart.indicator2.ChartIndicator
import chart.indicator2.StcFastCalculator

class StcFastTiProvider(state: StcFastState) : ChartIndicator<StcFastState>(state) {
    override fun getTiData(
            timeList: List<Long>,
            openList: List<Double>,
            highList: List<Double>,
            lowList: List<Double>,
            closeList: List<Double>,
            volumeList: List<Long>,
    ): LineMap<*>? {
        // The lists go in close, high, low order, followed by timePeriodK and then timePeriodD.
        // Same-typed arguments would still compile if swapped.
        return StcFastCalculator.calculateStcFast(
                timeList,
                closeList,
                highList,
                lowList,
                state.timePeriodK,
                state.timePeriodD,
        )
    }
}
