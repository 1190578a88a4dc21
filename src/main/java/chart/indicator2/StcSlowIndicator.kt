package chart.indicator2

import chart.data.ChartTiResources

/**
 * Keyed "STC_SLOW" and uses the stcl resources, unlike StcFastIndicator.
 */
object StcSlowIndicator : SubChartIndicator() {
    val key: String = "STC_SLOW"
    override val textRes: Int = ChartTiResources.com_talrotia_chart_ti_stcl_info
    override val titleRes: Int = ChartTiResources.com_talrotia_chart_ti_stcl_title
}
