/*
 * Stores fast stochastic K and D lines under StcFastLineKey entries and returns a copy with both
 * filtered to given times.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.StcFastLineKey

data class STCFastTiData(
    val kLine: TiLine? = null,
    val dLine: TiLine? = null,
) : KeyedTiData<StcFastLineKey>() {
    /**
     * A null line still gets its key in the map.
     */
    init {
        lines.putAll(
            listOf(
                StcFastLineKey.KLine to kLine,
                StcFastLineKey.DLine to dLine
            )
        )
    }

    override fun filterData(timeList: List<Long>): STCFastTiData {
        return STCFastTiData(
            getLine(StcFastLineKey.KLine)?.filterLine(timeList),
            getLine(StcFastLineKey.DLine)?.filterLine(timeList),

        )
    }
}
