package chart.indicator2

import chart.data.ChartTiResources

/**
 * Keyed "STC_FAST" and uses the stc resources, unlike StcSlowIndicator.
 */
object StcFastIndicator : SubChartIndicator() {
    val key: String = "STC_FAST"
    override val textRes: Int = ChartTiResources.com_talrotia_chart_ti_stc_info
    override val titleRes: Int = ChartTiResources.com_talrotia_chart_ti_stc_title
}
