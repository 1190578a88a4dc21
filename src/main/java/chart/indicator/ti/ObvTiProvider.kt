/*
 * Adapts ObvState to ObvIndicator, which builds OBV line data from close, high, low and volume,
 * and returns null when there are no bars.
 */
package chart.indicator.ti

import app.indicator.data.LineMapTiData
import app.indicator.state.ObvState
import chart.indicator.ObvIndicator
import chart.indicator.TiDataSource

class ObvTiProvider(state: ObvState) : TiDataSource<ObvState>(state) {

    override fun getTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>
    ): LineMapTiData<*>? {
        // Emptiness is judged by openList alone, though openList is not otherwise used, and the
        // lengths of the other lists are not compared.
        if(openList.isEmpty()){
            return null
        }
        return ObvIndicator.calculateObv(timeList, closeList, highList, lowList, volumeList, state.isUseWeightedClosingPrice)
    }
}
