/*
 * Singleton sub-chart indicator keyed "RSI", supplying its title and info string resource IDs.
 */
package chart.indicator2

import chart.data2.ChartResIds

object RsiIndicator : SubChartIndicator() {
    val key: String = "RSI"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_rsi_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_rsi_title
}
