/*
 * SarIndicator is an overlay indicator keyed "SAR", with title and info string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object SarIndicator : OverlayIndicatorType() {

    val key: String = "SAR"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_sar_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_sar_info

}
