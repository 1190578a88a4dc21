/*
 * Gives a layer the layout controller and mapper of its host chart.
 */
package app.chart.layer

import app.chart.label.ChartMapper
import chart.layout.ChartLayoutController

interface ChartLayoutProvider {
    val chartLayoutModel: ChartLayoutController
    val chartMapper: ChartMapper
}
