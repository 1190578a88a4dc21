package app.chart.layer

import app.chart.label.ChartMapper
import chart.data.LayoutModel

/**
 * Supplies the layout model and its mapper as read-only properties.
 */
interface ChartLayoutProvider {
    val chartLayoutModel: LayoutModel
    val chartMapper: ChartMapper
}
