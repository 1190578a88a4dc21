/*
 * Singleton sub-chart indicator keyed "VOL", supplying its title and info string resource IDs.
 */
package chart.indicator2

import chart.data2.ChartResIds

object VolIndicator : SubChartIndicator() {
    val key: String = "VOL"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_vol_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_vol_title
}
