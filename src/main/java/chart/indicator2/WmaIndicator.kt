package chart.indicator2

import chart.data.ChartTiResources

/**
 * Overlay indicator keyed "WMA"; resources give title and info text.
 */
object WmaIndicator : OverlayIndicator() {
    val key: String = "WMA"
    override val textRes: Int = ChartTiResources.com_talrotia_chart_ti_wma_info
    override val titleRes: Int = ChartTiResources.com_talrotia_chart_ti_wma_title
}
