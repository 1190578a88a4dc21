/*
 * Holds one line under the GradientLinear key and produces a copy with that line filtered to a
 * time list.
 */
package app.chart.tiformat

import app.chart.option.Gradient
import app.chart.line.ChartLine

data class SARTiData(
    val sarLine: ChartLine? = null,
) : BaseTiData<Gradient>() {


    init {
        lines.putAll(
            listOf(
                Gradient.GradientLinear to sarLine,
            )
        )
    }

    override fun filterData(timeList: List<Long>): SARTiData {
        // An absent line passes through as null.
        return SARTiData(
            getLine(Gradient.GradientLinear)?.filterLine(timeList),
        )
    }
}
