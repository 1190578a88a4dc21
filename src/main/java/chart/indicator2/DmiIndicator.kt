package chart.indicator2

import chart.data.ChartTiResources

/**
 * Sub-chart indicator keyed "DMI"; resources give title and info text.
 */
object DmiIndicator : SubChartIndicator() {
    val key: String = "DMI"
    override val textRes: Int = ChartTiResources.com_talrotia_chart_ti_dmi_info
    override val titleRes: Int = ChartTiResources.com_talrotia_chart_ti_dmi_title
}
