/*
 * Holds a Vol line and an Sma line, puts both into the inherited lines map under VolMarker keys,
 * and compares, hashes and filters by those two lines.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.VolMarker

class VOLTiData(val volLine: TiLine? = null,
    val smaLine: TiLine? = null) : KeyedTiData<VolMarker>() {

    init {
        // A null line is still put under its marker.
        lines.putAll(listOf(
            (VolMarker.Vol to volLine),
            (VolMarker.Sma to smaLine)
        ))
    }

    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VOLTiData) return false
        if (volLine != other.volLine) return false
        if (smaLine != other.smaLine) return false
        return true
    }

    override fun hashCode(): Int {
        var result = volLine?.hashCode() ?: 0
        result = 31 * result + (smaLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String ="VOLTiData(volLine=$volLine, smaLine=$smaLine)"

    /**
     * Each line is narrowed to timeList through filterLine, and a null from getLine stays null in
     * the new instance.
     */
    override fun filterData(timeList: List<Long>) = VOLTiData(
            getLine(VolMarker.Vol)?.filterLine(timeList),
            getLine(VolMarker.Sma)?.filterLine(timeList))
}
