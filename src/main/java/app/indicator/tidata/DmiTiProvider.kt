/*
 * Computes DMI line data by passing times, closes, highs, lows and the state's period and ADXR
 * flag to DmiCalculator.
 */
package app.indicator.tidata

import app.chart.tiformat.LineMap
import app.model.AdxrState
import chart.indicator2.ChartIndicator
import chart.indicator2.DmiCalculator

class DmiTiProvider(state: AdxrState) : ChartIndicator<AdxrState>(state) {
    override fun getTiData(
            timeList: List<Long>,
            openList: List<Double>,
            highList: List<Double>,
            lowList: List<Double>,
            closeList: List<Double>,
            volumeList: List<Long>,
    ): LineMap<*>? {
        // Close comes before high and low here. All three are List<Double>, so a swap would
        // compile silently.
        return DmiCalculator.calculateDmi(timeList, closeList, highList, lowList, state.timePeriod, state.isShowADXR)
    }
}
