/*
 * Adapts WillPrState to WilliamsRIndicator so a chart gets Williams %R line data, with an optional
 * SMA line, from high, low and close prices.
 */
package chart.indicator.ti

import app.indicator.data.LineMapTiData
import app.indicator.state.WillPrState
import chart.indicator.TiDataSource
import chart.indicator.WilliamsRIndicator

class WilliamsRTiProvider(state: WillPrState) : TiDataSource<WillPrState>(state) {

    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*>? {
        // High and low lists of different lengths return null without calling the indicator, while
        // close and time lengths are not compared.
        if (highList.size != lowList.size) return null
        // The argument order here is high, low, close, followed by the period, the SMA period and
        // the SMA flag last.
        return WilliamsRIndicator.calculateWillPR(
            timeList,
            highList,
            lowList,
            closeList,
            state.timePeriod,
            state.timePeriodSMA,
            state.isShowSMA
        )
    }
}
