/*
 * SmaIndicator is an overlay indicator keyed "SMA", with title and info string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object SmaIndicator : OverlayIndicatorType() {

    val key: String = "SMA"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_sma_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_sma_info

}
