/*
 * Pairs kLine with LegendBottom and dLine with LegendTop, and recreates both filtered to a list of
 * times.
 */
package app.chart.tiformat

import app.chart.option.Legend
import app.chart.line.ChartLine

data class STCFastTiData(
    val kLine: ChartLine? = null,
    val dLine: ChartLine? = null,
) : TiData<Legend>() {


    init {
        lines.putAll(
            listOf(
                Legend.LegendBottom to kLine,
                Legend.LegendTop to dLine,
            )
        )
    }

    override fun filterData(timeList: List<Long>): STCFastTiData {
        // A missing line is passed on as null rather than filtered.
        return STCFastTiData(
            getLine(Legend.LegendBottom)?.filterLine(timeList),
            getLine(Legend.LegendTop)?.filterLine(timeList),
        )
    }
}
