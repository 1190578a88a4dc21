/*
 * Builds SMA line data from closing prices alone, forwarding the four periods and four visibility
 * flags held in SmaState to SmaIndicator; open, high, low and volume are ignored.
 */
package chart.indicator.calc

import app.indicator.data.LineMapTiData
import app.indicator.state.SmaState
import chart.indicator.SmaIndicator
import chart.indicator.TiDataSource

class SmaIndicatorProvider(state: SmaState) : TiDataSource<SmaState>(state) {
    /**
     * The state values are read at call time, so each recomputation uses the current periods and
     * flags.
     */
    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*>? = SmaIndicator.calculateSMA(
        timeList,
        closeList,
        state.timePeriod1,
        state.timePeriod2,
        state.timePeriod3,
        state.timePeriod4,
        state.isShowLine1,
        state.isShowLine2,
        state.isShowLine3,
        state.isShowLine4
    )
}
