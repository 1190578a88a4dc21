/*
 * Pairs kLine with GridMinor and dLine with GridMajor; filterData returns a new instance instead
 * of changing this one.
 */
package app.chart.tiformat

import app.chart.option.Grid
import app.chart.line.ChartLine

data class STCSlowTiData(
    val kLine: ChartLine? = null,
    val dLine: ChartLine? = null,
) : TiData<Grid>() {


    /**
     * Null values are stored too, so both keys exist even when a line is absent.
     */
    init {
        lines.putAll(
            listOf(
                Grid.GridMinor to kLine,
                Grid.GridMajor to dLine,
            )
        )
    }

    override fun filterData(timeList: List<Long>): STCSlowTiData {
        return STCSlowTiData(
            getLine(Grid.GridMinor)?.filterLine(timeList),
            getLine(Grid.GridMajor)?.filterLine(timeList),
        )
    }
}
