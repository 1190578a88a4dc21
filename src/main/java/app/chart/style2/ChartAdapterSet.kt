package app.chart.style2

import chart.core.state.ChartStateManager
import chart.core.state.ChartTouchAdapter
import chart.core.state.ObservableChart
import chart.ui.ChartView

/**
 * The data adapter, layout manager and touch adapter that a group of chart views share, so the
 * main chart and its sub charts scroll, zoom and cross together.
 */
class ChartAdapterSet<ADAPTER : ObservableChart<*>>(
    val dataAdapter: ADAPTER,
    val layoutManager: ChartStateManager,
    val touchAdapter: ChartTouchAdapter?,
) {
    fun insertIntoView(chartView: ChartView<ADAPTER>) {
        chartView.chartDataAdapter = dataAdapter
        chartView.chartLayoutManager = layoutManager
        chartView.chartTouchAdapter = touchAdapter
    }
}
