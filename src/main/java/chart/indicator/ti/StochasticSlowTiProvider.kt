/*
 * Adapts StcSlowState to StcSlowIndicator so a chart can get slow stochastic line data from close,
 * high and low prices.
 */
package chart.indicator.ti

import app.indicator.data.LineMapTiData
import app.indicator.state.StcSlowState
import chart.indicator.StcSlowIndicator
import chart.indicator.TiDataSource

class StochasticSlowTiProvider(state: StcSlowState): TiDataSource<StcSlowState>(state) {
    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*>? {
        // Close comes before high and low, then the K period and then the D period, and open and
        // volume are unused.
        return StcSlowIndicator.calculateStcSlow(timeList, closeList, highList, lowList, state.timePeriodK, state.timePeriodD)
    }
}
