/*
 * RsiIndicator is an oscillator indicator keyed "RSI", with title and info string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object RsiIndicator : OscillatorIndicatorType() {

    val key: String = "RSI"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_rsi_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_rsi_info

}
