/*
 * Holds four optional lines, overriding line1 to line4 from QuadLineTiData and putting each into
 * the inherited lines map under WmaMarker.Line1 to Line4. Equality, hashing and text cover all
 * four lines in order, and filterData rebuilds them narrowed to a list of times.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.WmaMarker

class WMATiData (
    override val line1: TiLine? = null,
    override val line2: TiLine? = null,
    override val line3: TiLine? = null,
    override val line4: TiLine? = null
) : QuadLineTiData<WmaMarker>() {

    init {
        lines.putAll(listOf(
            (WmaMarker.Line1 to line1),
            (WmaMarker.Line2 to line2),
            (WmaMarker.Line3 to line3),
            (WmaMarker.Line4 to line4)
        ))
    }

    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WMATiData) return false
        if (line1 != other.line1) return false
        if (line2 != other.line2) return false
        if (line3 != other.line3) return false
        if (line4 != other.line4) return false
        return true
    }

    override fun hashCode(): Int {
        // Lines fold in order with null as 0, so hashes 1, 2, null and 3 give ((1*31+2)*31+0)*31+3
        // = 31716.
        var result = line1?.hashCode() ?: 0
        result = 31 * result + (line2?.hashCode() ?: 0)
        result = 31 * result + (line3?.hashCode() ?: 0)
        result = 31 * result + (line4?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WMATiData(line1=$line1, line2=$line2, line3=$line3, line4=$line4)"
    }

    /**
     * The arguments must follow the constructor order, Line1 through Line4, or filtered lines
     * would land under the wrong markers.
     */
    override fun filterData(timeList: List<Long>) = WMATiData(
        getLine(WmaMarker.Line1)?.filterLine(timeList),
        getLine(WmaMarker.Line2)?.filterLine(timeList),
        getLine(WmaMarker.Line3)?.filterLine(timeList),
        getLine(WmaMarker.Line4)?.filterLine(timeList))
}
