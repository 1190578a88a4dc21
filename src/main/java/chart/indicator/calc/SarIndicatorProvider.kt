/*
 * Produces parabolic SAR line data from highs and lows, passing the SarState acceleration factor
 * and its maximum to SarIndicator.calculateSAR.
 */
package chart.indicator.calc

import app.indicator.data.LineMapTiData
import app.indicator.state.SarState
import chart.indicator.SarIndicator
import chart.indicator.TiDataSource

class SarIndicatorProvider(state: SarState) : TiDataSource<SarState>(state) {
    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*>? {
        // Unequal high and low lengths return null without calculating anything.
        if (highList.size != lowList.size) {
            return null
        }
        return SarIndicator.calculateSAR(
            timeList,
            highList,
            lowList,
            state.maxAccelerationFactor,
            state.accelerationFactor
        )
    }
}
