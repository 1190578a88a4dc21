/*
 * Holds the three band lines as nullable properties and copies them into the inherited lines map
 * under BBLineKey keys. Equality, hashing and toString read the properties. filterData reads the
 * map, trims each line to a list of times and wraps the results in a new instance.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.BBLineKey

class BBTiData(val upperLine: TiLine? = null, val middleLine: TiLine? = null, val lowerLine: TiLine? = null) : BaseTiData<BBLineKey>() {
    /**
     * Each of the three keys is written even when its line is null.
     */
    init {
        this.lines.putAll(listOf(
            BBLineKey.Upper to upperLine,
            BBLineKey.Middle to middleLine,
            BBLineKey.Lower to lowerLine
        ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BBTiData) return false

        if (upperLine != other.upperLine) return false
        if (middleLine != other.middleLine) return false
        if (lowerLine != other.lowerLine) return false

        return true
    }

    override fun hashCode(): Int {
        var result = upperLine?.hashCode() ?: 0
        result = 31 * result + (middleLine?.hashCode() ?: 0)
        result = 31 * result + (lowerLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BBTiData(upperLine=$upperLine, middleLine=$middleLine, lowerLine=$lowerLine)"
    }

    /**
     * Lines are read back through getLine by key, and an absent line stays null instead of being
     * filtered.
     */
    override fun filterData(timeList: List<Long>): BBTiData {
        return BBTiData(
            getLine(BBLineKey.Upper)?.filterLine(timeList),
            getLine(BBLineKey.Middle)?.filterLine(timeList),
            getLine(BBLineKey.Lower)?.filterLine(timeList)
        )
    }
}
