/*
 * Keeps the K, D and J lines both as properties and in the inherited lines map under KDJLineKey
 * keys. Equality and hashing use the properties in K, D, J order. filterData builds a new instance
 * from the map's lines, trimmed to a list of times.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.KDJLineKey

class KdjTiData(
    val kLine: TiLine? = null,
    val dLine: TiLine? = null,
    val jLine: TiLine? = null
) : KeyedTiData<KDJLineKey>() {
    init {
        this.lines.putAll(listOf(
            KDJLineKey.K to kLine,
            KDJLineKey.D to dLine,
            KDJLineKey.J to jLine
        ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KdjTiData) return false

        if (kLine != other.kLine) return false
        if (dLine != other.dLine) return false
        if (jLine != other.jLine) return false

        return true
    }

    override fun hashCode(): Int {
        var result = kLine?.hashCode() ?: 0
        result = 31 * result + (dLine?.hashCode() ?: 0)
        result = 31 * result + (jLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KDJTiData(kLine=$kLine, dLine=$dLine, jLine=$jLine)"
    }

    /**
     * Each line goes through filterLine only if it is present; absent ones stay null.
     */
    override fun filterData(timeList: List<Long>): KdjTiData {
        return KdjTiData(
            getLine(KDJLineKey.K)?.filterLine(timeList),
            getLine(KDJLineKey.D)?.filterLine(timeList),
            getLine(KDJLineKey.J)?.filterLine(timeList)
        )
    }
}
