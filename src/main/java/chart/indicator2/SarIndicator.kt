/*
 * Singleton overlay indicator keyed "SAR", supplying its title and info string resource IDs.
 */
package chart.indicator2

import chart.data2.ChartResIds

object SarIndicator : OverlayIndicator() {
    val key: String = "SAR"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_sar_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_sar_title
}
