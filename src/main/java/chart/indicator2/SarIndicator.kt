package chart.indicator2

import chart.data.ChartTiResources

/**
 * Overlay indicator keyed "SAR"; resources give title and info text.
 */
object SarIndicator : OverlayIndicator() {
    val key: String = "SAR"
    override val textRes: Int = ChartTiResources.com_talrotia_chart_ti_sar_info
    override val titleRes: Int = ChartTiResources.com_talrotia_chart_ti_sar_title
}
