/*
 * Singleton overlay indicator keyed "BB", supplying the Bollinger Bands title and info string
 * resources.
 */
package chart.indicator2

import chart.data2.ChartResIds

object BollingerBandsIndicator : OverlayIndicator() {
    val key: String = "BB"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_bb_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_bb_title
}
