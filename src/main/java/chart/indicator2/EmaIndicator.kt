package chart.indicator2

import chart.data.ChartTiResources

/**
 * Overlay indicator keyed "EMA"; resources give title and info text.
 */
object EmaIndicator : OverlayIndicator() {
    val key: String = "EMA"
    override val textRes: Int = ChartTiResources.com_talrotia_chart_ti_ema_info
    override val titleRes: Int = ChartTiResources.com_talrotia_chart_ti_ema_title
}
