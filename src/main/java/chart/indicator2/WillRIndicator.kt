package chart.indicator2

import chart.data.ChartTiResources

/**
 * Keyed "WILL_R" with an underscore; its resources use the will names.
 */
object WillRIndicator : SubChartIndicator() {
    val key: String = "WILL_R"
    override val textRes: Int = ChartTiResources.com_talrotia_chart_ti_will_info
    override val titleRes: Int = ChartTiResources.com_talrotia_chart_ti_will_title
}
