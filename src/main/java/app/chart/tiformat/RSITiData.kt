/*
 * Maps two lines to the TooltipSimple and TooltipDetailed keys and rebuilds both when filtering by
 * timestamps.
 */
package app.chart.tiformat

import app.chart.option.Tooltip
import app.chart.line.ChartLine

data class RSITiData(
    val rsiLine: ChartLine? = null,
    val smaLine: ChartLine? = null,
) : TiData<Tooltip>() {
    init {
        lines.putAll(
            listOf(
                Tooltip.TooltipSimple to rsiLine,
                Tooltip.TooltipDetailed to smaLine,
            )
        )
    }

    override fun filterData(timeList: List<Long>): RSITiData {
        // Arguments are positional, so their order must match the constructor: TooltipSimple feeds
        // rsiLine and TooltipDetailed feeds smaLine.
        return RSITiData(
            getLine(Tooltip.TooltipSimple)?.filterLine(timeList),
            getLine(Tooltip.TooltipDetailed)?.filterLine(timeList),
        )
    }
}
