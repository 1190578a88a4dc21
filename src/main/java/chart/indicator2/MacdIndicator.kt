/*
 * Singleton sub-chart indicator keyed "MACD", supplying its title and info string resource IDs for
 * display.
 */
package chart.indicator2

import chart.data2.ChartResIds

object MacdIndicator : SubChartIndicator() {
    val key: String = "MACD"
    override val textRes: Int =
        ChartResIds.com_talrotia_chart_ti_macd_info
    override val titleRes: Int =
        ChartResIds.com_talrotia_chart_ti_macd_title
}
