package chart.indicator2

import chart.data.ChartTiResources

/**
 * Sub-chart indicator keyed "VOL"; resources give title and info text.
 */
object VolIndicator : SubChartIndicator() {
    val key: String = "VOL"
    override val textRes: Int = ChartTiResources.com_talrotia_chart_ti_vol_info
    override val titleRes: Int = ChartTiResources.com_talrotia_chart_ti_vol_title
}
