package chart.indicator.calc

import app.indicator.data.LineMapTiData
import app.indicator.state.WmaState
import chart.indicator.TiDataSource
import chart.indicator.WmaIndicator

/**
 * Only times and closes are used, with four periods and visibility flags from state. The open,
 * high, low and volume lists are ignored, and sizes are not checked.
 */
class WmaIndicatorProvider(state: WmaState) : TiDataSource<WmaState>(state) {
    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*>? = WmaIndicator.calculateWMA(
        timeList = timeList,
        closeList = closeList,
        timePeriod1 = state.timePeriod1,
        timePeriod2 = state.timePeriod2,
        timePeriod3 = state.timePeriod3,
        timePeriod4 = state.timePeriod4,
        showLine1 = state.isShowLine1,
        showLine2 = state.isShowLine2,
        showLine3 = state.isShowLine3,
        showLine4 = state.isShowLine4
    )
}
