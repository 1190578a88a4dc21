package chart.indicator2

import chart.data.ChartTiResources

/**
 * Overlay indicator keyed "SMA"; resources give title and info text.
 */
object SmaIndicator : OverlayIndicator() {
    val key: String = "SMA"
    override val textRes: Int = ChartTiResources.com_talrotia_chart_ti_sma_info
    override val titleRes: Int = ChartTiResources.com_talrotia_chart_ti_sma_title
}
