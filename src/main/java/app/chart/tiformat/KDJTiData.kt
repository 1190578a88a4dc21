/*
 * Holds three optional lines and registers them in the inherited lines map under highlight keys.
 * equals, hashCode and toString use only the constructor properties. filterData fetches each line
 * by its key, filters it with the time list and wraps the results in a new instance.
 */
package app.chart.tiformat

import app.chart.line.ChartLine
import app.chart.option.Highlight

class KDJTiData(
    val kLine: ChartLine? = null,
    val dLine: ChartLine? = null,
    val jLine: ChartLine? = null
) : TiData<Highlight>() {
    init {
        lines.putAll(listOf(
            Highlight.HighlightBand to kLine,
            Highlight.HighlightPoint to dLine,
            Highlight.HighlightRange to jLine
        ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KDJTiData) return false

        if (kLine != other.kLine) return false
        if (dLine != other.dLine) return false
        if (jLine != other.jLine) return false

        return true
    }

    override fun hashCode(): Int {
        // If only dLine is present and it hashes to 2, the result is 31*2 = 62, since each null
        // line adds 0.
        var result = kLine?.hashCode() ?: 0
        result = 31 * result + (dLine?.hashCode() ?: 0)
        result = 31 * result + (jLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KDJTiData(kLine=$kLine, dLine=$dLine, jLine=$jLine)"
    }

    override fun filterData(timeList: List<Long>): KDJTiData = KDJTiData(
        kLine = getLine(Highlight.HighlightBand)?.filterLine(timeList),
        dLine = getLine(Highlight.HighlightPoint)?.filterLine(timeList),
        jLine = getLine(Highlight.HighlightRange)?.filterLine(timeList)
    )
}
