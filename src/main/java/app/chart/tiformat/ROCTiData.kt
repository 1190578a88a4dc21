/*
 * Stores one line under the LabelPlain key and builds copies filtered to given times.
 */
package app.chart.tiformat

import app.chart.option.Label
import app.chart.line.ChartLine

data class ROCTiData(val rocLine: ChartLine? = null) : TiData<Label>() {
    init {
        lines.putAll(
            listOf(
                Label.LabelPlain to rocLine,
            )
        )
    }

    override fun filterData(timeList: List<Long>): ROCTiData {
        // A null line stays null, because the safe call skips filterLine.
        return ROCTiData(
            getLine(Label.LabelPlain)?.filterLine(timeList),
        )
    }
}
