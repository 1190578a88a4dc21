/*
 * Adapts DMIState settings to DmiCalculator so a chart can get DMI line data from the price
 * series.
 */
package chart.indicator.ti

import app.indicator.data.LineMapTiData
import app.indicator.state.DMIState
import chart.indicator.DmiCalculator
import chart.indicator.TiDataSource

class DmiTiProvider(state: DMIState) : TiDataSource<DMIState>(state) {
    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*> {
        // Open and volume are unused, and the calculator takes close before high and low, followed
        // by the period and the ADXR flag.
        return DmiCalculator.calculateDmi(timeList, closeList, highList, lowList, state.timePeriod, state.isShowADXR)
    }
}
