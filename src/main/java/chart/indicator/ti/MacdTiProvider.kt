/*
 * Adapts MACDState settings to MacdCalculator so a chart can get MACD line data from closing
 * prices alone.
 */
package chart.indicator.ti

import app.indicator.data.LineMapTiData
import app.indicator.state.MACDState
import chart.indicator.MacdCalculator
import chart.indicator.TiDataSource

class MacdTiProvider(state: MACDState): TiDataSource<MACDState>(state) {
    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*> {
        // Only times and closes are read, and the two periods and diff are passed through
        // unchanged.
        return MacdCalculator.calculateMacd(timeList, closeList, state.timePeriod1, state.timePeriod2, state.diff)
    }
}
