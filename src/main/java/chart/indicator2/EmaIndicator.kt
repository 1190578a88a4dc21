/*
 * Singleton overlay indicator keyed "EMA", supplying its title and info string resource IDs.
 */
package chart.indicator2

import chart.data2.ChartResIds

object EmaIndicator : OverlayIndicator() {
    val key: String = "EMA"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_ema_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_ema_title
}
