package chart.indicator2

import chart.data.ChartTiResources

/**
 * Overlay indicator keyed "BB"; titleRes and textRes give its strings.
 */
object BollingerBandsIndicator : OverlayIndicator() {
    val key: String = "BB"
    override val textRes: Int = ChartTiResources.com_talrotia_chart_ti_bb_info
    override val titleRes: Int = ChartTiResources.com_talrotia_chart_ti_bb_title
}
