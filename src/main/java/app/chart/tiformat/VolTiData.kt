/*
 * Holds the two lines of a volume sub-chart and registers them in the inherited lines map under
 * Border keys. filterData reads them back by those keys, trims each to the given times and wraps
 * them in a new instance.
 */
package app.chart.tiformat

import line.ChartLine
import app.chart.option.Border

class VolTiData: SubChartTiData<Border> {
    val volLine: ChartLine?
    val smaLine: ChartLine?

    constructor() : this(null, null)

    constructor(volLine: ChartLine? = null, smaLine: ChartLine? = null) : super() {
        this.volLine = volLine
        this.smaLine = smaLine
        // BorderDashed holds volLine and BorderSolid holds smaLine; filterData looks them up by
        // these same keys, so both places must change together.
        lines.putAll(listOf(
            Border.BorderDashed to volLine,
            Border.BorderSolid to smaLine
        ))
    }

    /**
     * Equality and hashCode use only the two line fields, with a null line hashing as 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VolTiData) return false
        if (volLine != other.volLine) return false
        if (smaLine != other.smaLine) return false
        return true
    }

    override fun hashCode(): Int {
        var result = volLine?.hashCode() ?: 0
        result = 31 * result + (smaLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VOLTiData(volLine=$volLine, smaLine=$smaLine)"
    }

    override fun filterData(timeList: List<Long>): VolTiData {
        return VolTiData(
            getLine(Border.BorderDashed)?.filterLine(timeList),
            getLine(Border.BorderSolid)?.filterLine(timeList)
        )
    }
}
