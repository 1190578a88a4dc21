/*
 * Holds up to four SMA lines, each under its own SmaLineKey, and produces a copy with every line
 * filtered by time.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.SmaLineKey

data class SMATiData(
    override val line1: TiLine? = null,
    override val line2: TiLine? = null,
    override val line3: TiLine? = null,
    override val line4: TiLine? = null
) : QuadLineTiData<SmaLineKey>() {

    /**
     * Null slots are stored too, so each of the four keys is present with a possibly null value.
     */
    init {
        lines.putAll(
            listOf(
                SmaLineKey.Line1 to line1,
                SmaLineKey.Line2 to line2,
                SmaLineKey.Line3 to line3,
                SmaLineKey.Line4 to line4,
            )
        )
    }

    /**
     * Each slot is read back by its key and filtered on its own; slot order is kept, and a null
     * slot stays null.
     */
    override fun filterData(timeList: List<Long>): SMATiData {
        return SMATiData(
            getLine(SmaLineKey.Line1)?.filterLine(timeList),
            getLine(SmaLineKey.Line2)?.filterLine(timeList),
            getLine(SmaLineKey.Line3)?.filterLine(timeList),
            getLine(SmaLineKey.Line4)?.filterLine(timeList)
        )
    }
}
