/*
 * Turns chart candles into Bollinger line data by passing times, highs, lows, closes and the
 * BBState period and deviation to BollingerCalculator.
 */
package chart.indicator.calc

import app.indicator.data.LineMapTiData
import app.indicator.state.BBState
import chart.indicator.BollingerCalculator
import chart.indicator.TiDataSource

class BollingerIndicatorProvider(state: BBState) : TiDataSource<BBState>(state) {
    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*>? {
        // If the high and low counts differ, null is returned and the calculator is never called.
        if (highList.size != lowList.size) {
            return null
        }
        return BollingerCalculator.calculateBB(
            timeList,
            highList,
            lowList,
            closeList,
            state.timePeriod,
            state.standardDeviation
        )
    }
}
