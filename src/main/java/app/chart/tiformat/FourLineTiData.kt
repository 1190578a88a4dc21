/*
 * Requires subclasses to expose exactly four optional lines, named line1 to line4.
 */
package app.chart.tiformat

import app.chart.line.ChartLine

abstract class FourLineTiData<KEY> : BaseTiData<KEY>() {
    abstract val line1: ChartLine?
    abstract val line2: ChartLine?
    abstract val line3: ChartLine?
    abstract val line4: ChartLine?
}
