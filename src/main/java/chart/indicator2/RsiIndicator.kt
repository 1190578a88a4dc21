package chart.indicator2

import chart.data.ChartTiResources

/**
 * Sub-chart indicator keyed "RSI"; resources give title and info text.
 */
object RsiIndicator : SubChartIndicator() {
    val key: String = "RSI"
    override val textRes: Int = ChartTiResources.com_talrotia_chart_ti_rsi_info
    override val titleRes: Int = ChartTiResources.com_talrotia_chart_ti_rsi_title
}
