/*
 * Holds two MACD lines and a diff line and registers them in the inherited lines map under
 * MACDLineKey keys. Comparison, hashing and printing work on the properties. filterData returns a
 * new instance holding each mapped line trimmed to a time list.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.MACDLineKey

class MacdTiData(val macdLine1: TiLine? = null, val macdLine2: TiLine? = null, val diffLine: TiLine? = null) : KeyedTiData<MACDLineKey>() {
    /**
     * Macd1, Macd2 and Diff are all written, with null where a line was not supplied.
     */
    init {
        this.lines.putAll(listOf(
            MACDLineKey.Macd1 to macdLine1,
            MACDLineKey.Macd2 to macdLine2,
            MACDLineKey.Diff to diffLine
        ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MacdTiData) return false

        if (macdLine1 != other.macdLine1) return false
        if (macdLine2 != other.macdLine2) return false
        if (diffLine != other.diffLine) return false

        return true
    }

    override fun hashCode(): Int {
        var result = macdLine1?.hashCode() ?: 0
        result = 31 * result + (macdLine2?.hashCode() ?: 0)
        result = 31 * result + (diffLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MACDTiData(macdLine1=$macdLine1, macdLine2=$macdLine2, diffLine=$diffLine)"
    }

    /**
     * Because it reads through getLine, the result follows the map entries rather than the
     * constructor properties.
     */
    override fun filterData(timeList: List<Long>): MacdTiData {
        return MacdTiData(
            getLine(MACDLineKey.Macd1)?.filterLine(timeList),
            getLine(MACDLineKey.Macd2)?.filterLine(timeList),
            getLine(MACDLineKey.Diff)?.filterLine(timeList)
        )
    }
}
