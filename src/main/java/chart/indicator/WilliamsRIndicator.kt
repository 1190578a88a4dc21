/*
 * WilliamsRIndicator is an oscillator indicator keyed "WILL_R", using the will title and info
 * string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object WilliamsRIndicator : OscillatorIndicatorType() {

    val key: String = "WILL_R"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_will_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_will_info

}
