/*
 * Singleton sub-chart indicator keyed "KDJ", supplying its title and info string resource IDs.
 */
package chart.indicator2

import chart.data2.ChartResIds

object KdjIndicator : SubChartIndicator() {
    val key: String = "KDJ"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_kdj_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_kdj_title
}
