/*
 * Singleton overlay indicator keyed "SMA", supplying its title and info string resource IDs.
 */
package chart.indicator2

import chart.data2.ChartResIds

object SmaIndicator : OverlayIndicator() {
    val key: String = "SMA"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_sma_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_sma_title
}
