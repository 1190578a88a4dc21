/*
 * Singleton sub-chart indicator keyed "ROC", supplying its title and info string resource IDs.
 */
package chart.indicator2

import chart.data2.ChartResIds

object RocIndicator : SubChartIndicator() {
    val key: String = "ROC"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_roc_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_roc_title
}
