/*
 * Adapts KDJState settings to KdjCalculator so a chart can get KDJ line data from the price
 * series.
 */
package chart.indicator.ti

import app.indicator.data.LineMapTiData
import app.indicator.state.KDJState
import chart.indicator.KdjCalculator
import chart.indicator.TiDataSource

class KdjTiProvider(state: KDJState): TiDataSource<KDJState>(state){
    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*> {
        // Open and volume are unused, and close comes before high and low, followed by the RSV, K
        // and D day counts.
        return KdjCalculator.calculateKdj(timeList, closeList, highList, lowList, state.rsvDay, state.kDay, state.dDay)
    }
}
