/*
 * Wraps a single ROC line, stored both as a property and under ROCLineKey.Roc in the inherited
 * lines map. Equality and hashCode depend on that line alone.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.ROCLineKey

class RocTiData(val rocLine: TiLine? = null) : KeyedTiData<ROCLineKey>() {
    init {
        this.lines.putAll(listOf(
            ROCLineKey.Roc to rocLine
        ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RocTiData) return false

        if (rocLine != other.rocLine) return false

        return true
    }

    override fun hashCode(): Int {
        return rocLine?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ROCTiData(rocLine=$rocLine)"
    }

    /**
     * Trims the mapped line to the given times and keeps null when the line is absent.
     */
    override fun filterData(timeList: List<Long>): RocTiData {
        return RocTiData(getLine(ROCLineKey.Roc)?.filterLine(timeList))
    }
}
