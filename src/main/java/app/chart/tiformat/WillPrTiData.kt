/*
 * Holds the Williams %R line and its smaLine for a sub-chart and registers them in the inherited
 * lines map under Background keys. filterData reads them back by those keys, trims each to the
 * given times and builds a new instance.
 */
package app.chart.tiformat

import line.ChartLine
import app.chart.option.Background

class WillPrTiData: SubChartTiData<Background> {
    val willLine: ChartLine?
    val smaLine: ChartLine?

    constructor() : this(null, null)

    constructor(willLine: ChartLine? = null, smaLine: ChartLine? = null) : super() {
        this.willLine = willLine
        this.smaLine = smaLine
        // BackgroundImage holds willLine and BackgroundColor holds smaLine; filterData relies on
        // these same keys, so a change here must be made there too.
        lines.putAll(listOf(
            Background.BackgroundImage to willLine,
            Background.BackgroundColor to smaLine
        ))
    }

    /**
     * Equality and hashCode look only at the two line fields; a null line hashes as 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WillPrTiData) return false
        if (willLine != other.willLine) return false
        if (smaLine != other.smaLine) return false
        return true
    }

    override fun hashCode(): Int {
        var result = willLine?.hashCode() ?: 0
        result = 31 * result + (smaLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WILLPRTiData(willLine=$willLine, smaLine=$smaLine)"
    }

    override fun filterData(timeList: List<Long>): WillPrTiData {
        return WillPrTiData(
            getLine(Background.BackgroundImage)?.filterLine(timeList),
            getLine(Background.BackgroundColor)?.filterLine(timeList)
        )
    }
}
