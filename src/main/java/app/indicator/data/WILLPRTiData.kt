/*
 * Keeps a Will line and an Sma line, puts both into the inherited lines map under WillPrMarker
 * keys, and builds equality, hash and filtered copies from those two lines.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.WillPrMarker

class WILLPRTiData (val willLine: TiLine? = null,
    val smaLine: TiLine? = null) : KeyedTiData<WillPrMarker>() {
    init {
        lines.putAll(listOf(
            (WillPrMarker.Will to willLine),
            (WillPrMarker.Sma to smaLine)
        ))
    }
    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WILLPRTiData) return false
        if (willLine != other.willLine) return false
        if (smaLine != other.smaLine) return false
        return true
    }

    override fun hashCode(): Int {
        // A null line counts as 0, so line hashes 7 and 2 give 31*7+2 = 219, and null with 2 gives
        // 2.
        var result = willLine?.hashCode() ?: 0
        result = 31 * result + (smaLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WILLPRTiData(" +
            "willLine=$willLine, " +
            "smaLine=$smaLine)"
    }

    /**
     * The arguments keep the constructor order of Will then Sma.
     */
    override fun filterData(timeList: List<Long>) = WILLPRTiData(
            getLine(WillPrMarker.Will)?.filterLine(timeList),
            getLine(WillPrMarker.Sma)?.filterLine(timeList))
}
