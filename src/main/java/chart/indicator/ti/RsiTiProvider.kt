/*
 * Adapts RsiState to RsiIndicator, which builds RSI line data from closes with an optional SMA
 * line, and returns null when there are no bars.
 */
package chart.indicator.ti

import app.indicator.data.LineMapTiData
import app.indicator.state.RsiState
import chart.indicator.RsiIndicator
import chart.indicator.TiDataSource

class RsiTiProvider(state: RsiState) : TiDataSource<RsiState>(state) {

    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*>? {
        // Open prices serve only as the emptiness check, and an empty list returns null before any
        // calculation.
        if(openList.isEmpty()){
            return null
        }
        return RsiIndicator.calculateRsi(timeList, closeList, state.isShowSMA, state.timePeriod, state.timePeriodSMA)
    }
}
