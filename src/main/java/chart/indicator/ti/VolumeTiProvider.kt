/*
 * Adapts VolState to VolumeIndicator so a chart gets volume line data, with an optional SMA line,
 * from times and volumes.
 */
package chart.indicator.ti

import app.indicator.data.LineMapTiData
import app.indicator.state.VolState
import chart.indicator.TiDataSource
import chart.indicator.VolumeIndicator

class VolumeTiProvider(state: VolState) : TiDataSource<VolState>(state) {

    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*>? {
        // Only times and volumes are read, and the SMA flag, main period and SMA period are passed
        // through in that order.
        return VolumeIndicator.calculateVol(timeList, volumeList, state.isShowSMA, state.timePeriod, state.timePeriodSMA)
    }
}
