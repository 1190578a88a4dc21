/*
 * Supplies four lines through the abstract line1 to line4 properties of QuadLineTiData and copies
 * them into the inherited lines map under EMALineKey.Line1 to Line4. Equality and hashing compare
 * the four properties in order. filterData trims each mapped line to a time list and returns a new
 * instance.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.EMALineKey

class EmaTiData(
    override val line1: TiLine? = null,
    override val line2: TiLine? = null,
    override val line3: TiLine? = null,
    override val line4: TiLine? = null
) : QuadLineTiData<EMALineKey>() {
    init {
        // Keys follow property order, so line1 is stored under Line1 and so on, and a null
        // property is still stored under its key.
        this.lines.putAll(
            listOf(
                EMALineKey.Line1 to line1,
                EMALineKey.Line2 to line2,
                EMALineKey.Line3 to line3,
                EMALineKey.Line4 to line4
            ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmaTiData) return false

        if (line1 != other.line1) return false
        if (line2 != other.line2) return false
        if (line3 != other.line3) return false
        if (line4 != other.line4) return false

        return true
    }

    override fun hashCode(): Int {
        var result = line1?.hashCode() ?: 0
        result = 31 * result + (line2?.hashCode() ?: 0)
        result = 31 * result + (line3?.hashCode() ?: 0)
        result = 31 * result + (line4?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EMATiData(line1=$line1, line2=$line2, line3=$line3, line4=$line4)"
    }

    /**
     * A line that is missing from the map yields null in the same slot of the result.
     */
    override fun filterData(timeList: List<Long>): EmaTiData {
        return EmaTiData(
            getLine(EMALineKey.Line1)?.filterLine(timeList),
            getLine(EMALineKey.Line2)?.filterLine(timeList),
            getLine(EMALineKey.Line3)?.filterLine(timeList),
            getLine(EMALineKey.Line4)?.filterLine(timeList)
        )
    }
}
