/*
 * DmiIndicator is an oscillator indicator keyed "DMI", with title and info string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object DmiIndicator : OscillatorIndicatorType() {

    val key: String = "DMI"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_dmi_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_dmi_info

}
