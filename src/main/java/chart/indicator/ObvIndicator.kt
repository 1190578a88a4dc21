/*
 * ObvIndicator is an oscillator indicator keyed "OBV", with title and info string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object ObvIndicator : OscillatorIndicatorType() {

    val key: String = "OBV"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_obv_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_obv_info

}
