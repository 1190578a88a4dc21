/*
 * MacdIndicator is an oscillator indicator keyed "MACD", with title and info string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object MacdIndicator : OscillatorIndicatorType() {

    val key: String = "MACD"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_macd_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_macd_info

}
