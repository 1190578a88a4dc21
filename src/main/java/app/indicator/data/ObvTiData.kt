/*
 * Wraps a single OBV line, stored both as a property and under OBVLineKey.Obv in the inherited
 * lines map. Equality and the hash depend only on that line.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.OBVLineKey

class ObvTiData(val obvLine: TiLine? = null) : KeyedTiData<OBVLineKey>() {
    init {
        this.lines.putAll(listOf(
            OBVLineKey.Obv to obvLine
        ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObvTiData) return false

        if (obvLine != other.obvLine) return false

        return true
    }

    override fun hashCode(): Int {
        return obvLine?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "OBVTiData(obvLine=$obvLine)"
    }

    /**
     * A null or absent line gives a new instance whose line is null.
     */
    override fun filterData(timeList: List<Long>): ObvTiData {
        return ObvTiData(getLine(OBVLineKey.Obv)?.filterLine(timeList)
        )
    }
}
