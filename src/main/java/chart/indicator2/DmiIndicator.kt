/*
 * Singleton sub-chart indicator keyed "DMI", supplying its title and info string resource IDs.
 */
package chart.indicator2

import chart.data2.ChartResIds

object DmiIndicator : SubChartIndicator() {
    val key: String = "DMI"
    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_dmi_info
    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_dmi_title
}
