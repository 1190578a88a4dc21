/*
 * Assigns four lines to the AxisX, AxisY, AxisZ and AxisLog keys and rebuilds all four from
 * filtered copies.
 */
package app.chart.tiformat

import app.chart.option.Axis
import app.chart.line.ChartLine

data class SMATiData(
    override val line1: ChartLine? = null,
    override val line2: ChartLine? = null,
    override val line3: ChartLine? = null,
    override val line4: ChartLine? = null,
) : FourLineTiData<Axis>() {


    /**
     * The key order here must match the constructor order used in filterData, or lines would swap
     * places in the copy.
     */
    init {
        lines.putAll(
            listOf(
                Axis.AxisX to line1,
                Axis.AxisY to line2,
                Axis.AxisZ to line3,
                Axis.AxisLog to line4,
            )
        )
    }

    override fun filterData(timeList: List<Long>): SMATiData {
        return SMATiData(
            getLine(Axis.AxisX)?.filterLine(timeList),
            getLine(Axis.AxisY)?.filterLine(timeList),
            getLine(Axis.AxisZ)?.filterLine(timeList),
            getLine(Axis.AxisLog)?.filterLine(timeList),
        )
    }
}
