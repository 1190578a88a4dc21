/*
 * Singleton overlay indicator keyed "WMA", supplying its title and info string resource IDs.
 */
package chart.indicator2

import chart.data2.ChartResIds

object WmaIndicator : OverlayIndicator() {
    val key: String = "WMA"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_wma_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_wma_title
}
