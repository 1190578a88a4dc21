/*
 * Adapts RocState to RocIndicator so a chart gets ROC line data from times and closes over the
 * state's period.
 */
package chart.indicator.ti

import app.indicator.data.LineMapTiData
import app.indicator.state.RocState
import chart.indicator.RocIndicator
import chart.indicator.TiDataSource

class RocTiProvider(state: RocState) : TiDataSource<RocState>(state) {

    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*>? {
        // There is no empty-input check here, so any null result comes straight from the
        // calculator.
        return RocIndicator.calculateRoc(timeList, closeList, state.timePeriod)
    }
}
