/*
 * Given the xMapper, an implementer returns a ValueRange, or null.
 */
package chart.listener

import app.chart.label.AxisMapper
import app.chart.label.ValueRange

interface ChartConfigurator {

    fun config(xMapper: AxisMapper): ValueRange?

}
