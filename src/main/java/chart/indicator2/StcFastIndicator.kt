/*
 * Singleton sub-chart indicator keyed "STC_FAST", using the stc title and info string resources.
 */
package chart.indicator2

import chart.data2.ChartResIds

object StcFastIndicator : SubChartIndicator() {
    val key: String = "STC_FAST"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_stc_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_stc_title
}
