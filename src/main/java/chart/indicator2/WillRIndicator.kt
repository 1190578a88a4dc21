/*
 * Singleton sub-chart indicator keyed "WILL_R", using the will title and info string resources.
 */
package chart.indicator2

import chart.data2.ChartResIds

object WillRIndicator : SubChartIndicator() {
    val key: String = "WILL_R"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_will_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_will_title
}
