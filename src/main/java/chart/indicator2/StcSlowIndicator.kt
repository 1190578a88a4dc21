/*
 * Singleton sub-chart indicator keyed "STC_SLOW", using the stcl title and info string resources.
 */
package chart.indicator2

import chart.data2.ChartResIds

object StcSlowIndicator : SubChartIndicator() {
    val key: String = "STC_SLOW"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_stcl_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_stcl_title
}
