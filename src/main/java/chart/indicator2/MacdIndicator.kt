package chart.indicator2

import chart.data.ChartTiResources

/**
 * Sub-chart indicator keyed "MACD"; resources give title and info text.
 */
object MacdIndicator : SubChartIndicator() {
    val key: String = "MACD"
    override val textRes: Int =
        ChartTiResources.com_talrotia_chart_ti_macd_info
    override val titleRes: Int =
        ChartTiResources.com_talrotia_chart_ti_macd_title
}
