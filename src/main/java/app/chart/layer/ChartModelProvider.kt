package app.chart.layer

import app.chart.label.ChartMapper
import chart.layout.ChartLayoutController

/**
 * The provider of chart model such as [ChartLayoutController] and [ChartMapper].
 */
interface ChartModelProvider {
    /**
     * The chart layout model.
     */
    val chartLayoutModel: ChartLayoutController

    /**
     * The model of the mapping between chart model value and bitmap pixel coordinate.
     */
    val chartMapper: ChartMapper
}
