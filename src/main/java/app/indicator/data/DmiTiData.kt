/*
 * Stores the four directional-movement lines as nullable properties and also puts them in the
 * inherited lines map under DMILineKey keys. Equality, hashing and the text form read the
 * properties. filterData reads the map, trims each line to the given times and wraps the results
 * in a new instance.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.DMILineKey

class DmiTiData(val positiveDiLine: TiLine? = null, val negativeDiLine: TiLine? = null, val adxLine: TiLine? = null, val adxrLine: TiLine? = null) : KeyedTiData<DMILineKey>() {
    init {
        // Each of the four keys is written, with null where a line was not supplied.
        this.lines.putAll(listOf(
            DMILineKey.PositiveDi to positiveDiLine,
            DMILineKey.NegativeDi to negativeDiLine,
            DMILineKey.Adx to adxLine,
            DMILineKey.Adxr to adxrLine
        ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DmiTiData) return false

        if (positiveDiLine != other.positiveDiLine) return false
        if (negativeDiLine != other.negativeDiLine) return false
        if (adxLine != other.adxLine) return false
        if (adxrLine != other.adxrLine) return false

        return true
    }

    override fun hashCode(): Int {
        // Null lines count as 0, so hashes 1, null, 2, null give 1, then 31, then 963, then 29853.
        var result = positiveDiLine?.hashCode() ?: 0
        result = 31 * result + (negativeDiLine?.hashCode() ?: 0)
        result = 31 * result + (adxLine?.hashCode() ?: 0)
        result = 31 * result + (adxrLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DMITiData(positiveDiLine=$positiveDiLine, negativeDiLine=$negativeDiLine, adxLine=$adxLine, adxrLine=$adxrLine)"
    }

    override fun filterData(timeList: List<Long>): DmiTiData {
        return DmiTiData(
            getLine(DMILineKey.PositiveDi)?.filterLine(timeList),
            getLine(DMILineKey.NegativeDi)?.filterLine(timeList),
            getLine(DMILineKey.Adx)?.filterLine(timeList),
            getLine(DMILineKey.Adxr)?.filterLine(timeList)
        )
    }
}
