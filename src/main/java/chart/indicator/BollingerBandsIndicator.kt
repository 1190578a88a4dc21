/*
 * BollingerBandsIndicator is an overlay indicator keyed "BB", with title and info string
 * resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object BollingerBandsIndicator : OverlayIndicatorType() {

    val key: String = "BB"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_bb_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_bb_info

}
