/*
 * WmaIndicator is an overlay indicator keyed "WMA", with title and info string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object WmaIndicator : OverlayIndicatorType() {

    val key: String = "WMA"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_wma_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_wma_info

}
