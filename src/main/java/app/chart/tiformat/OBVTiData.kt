/*
 * Wraps a single optional line, registered in the inherited lines map under one divider key, and
 * bases equality and hashing on that line alone.
 */
package app.chart.tiformat

import app.chart.line.ChartLine
import app.chart.option.Divider
import app.chart.option.Divider.DividerSolid

class OBVTiData(
    val obvLine: ChartLine? = null
) : TiData<Divider>() {
    init {
        lines.putAll(listOf(DividerSolid to obvLine))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OBVTiData) return false

        if (obvLine != other.obvLine) return false

        return true
    }

    override fun hashCode(): Int {
        // A missing line hashes to 0, the same as any other empty instance.
        return obvLine?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "OBVTiData(obvLine=$obvLine)"
    }

    /**
     * A missing line stays null and is not filtered.
     */
    override fun filterData(timeList: List<Long>): OBVTiData = OBVTiData(
        obvLine = getLine(DividerSolid)?.filterLine(timeList)
    )
}
