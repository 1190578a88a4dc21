/*
 * Singleton sub-chart indicator keyed "OBV", supplying its title and info string resource IDs.
 */
package chart.indicator2

import chart.data2.ChartResIds

object ObvIndicator : SubChartIndicator() {
    val key: String = "OBV"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_obv_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_obv_title
}
