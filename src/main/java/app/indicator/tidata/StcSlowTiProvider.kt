/*
 * Computes slow STC line data from times, closes, highs and lows, using the state's K and D
 * periods.
 */
package app.indicator.tidata

import app.chart.tiformat.LineMap
import app.model.StcSlowState
import chart.indicator2.ChartIndicator
import chart.indicator2.StcSlowCalculator

class StcSlowTiProvider(state: StcSlowState) : ChartIndicator<StcSlowState>(state) {
    override fun getTiData(
            timeList: List<Long>,
            openList: List<Double>,
            highList: List<Double>,
            lowList: List<Double>,
            closeList: List<Double>,
            volumeList: List<Long>,
    ): LineMap<*>? {
        // The argument order matches the fast variant: close, high, low, then timePeriodK and
        // timePeriodD. Swapped lists would compile unnoticed.
        return StcSlowCalculator.calculateStcSlow(
                timeList,
                closeList,
                highList,
                lowList,
                state.timePeriodK,
                state.timePeriodD,
        )
    }
}
