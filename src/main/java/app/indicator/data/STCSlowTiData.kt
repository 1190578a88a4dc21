/*
 * Stores slow stochastic K and D lines under StcSlowLineKey entries and returns a copy with both
 * filtered to given times.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.StcSlowLineKey

data class STCSlowTiData(
    val kLine: TiLine? = null,
    val dLine: TiLine? = null,
) : KeyedTiData<StcSlowLineKey>() {
    /**
     * A null line still gets its key in the map.
     */
    init {
        lines.putAll(
            listOf(
                StcSlowLineKey.KLine to kLine,
                StcSlowLineKey.DLine to dLine
            )
        )
    }

    override fun filterData(timeList: List<Long>): STCSlowTiData {
        return STCSlowTiData(
            getLine(StcSlowLineKey.KLine)?.filterLine(timeList),
            getLine(StcSlowLineKey.DLine)?.filterLine(timeList)
        )
    }
}
