/*
 * Adapts StcFastState to StcFastIndicator so a chart can get fast stochastic line data from close,
 * high and low prices.
 */
package chart.indicator.ti

import app.indicator.data.LineMapTiData
import app.indicator.state.StcFastState
import chart.indicator.StcFastIndicator
import chart.indicator.TiDataSource

class StochasticFastTiProvider(state: StcFastState): TiDataSource<StcFastState>(state) {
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
        return StcFastIndicator.calculateStcFast(timeList, closeList, highList, lowList, state.timePeriodK, state.timePeriodD)
    }
}
