/*
 * Supplies a chart value range for a given x-axis mapper, or null.
 */
package chart.callback

import app.chart.label.AxisMapper
import app.chart.label.ValueRange

fun interface ChartConfigProvider {
    fun config(xMapper: AxisMapper): ValueRange?
}
