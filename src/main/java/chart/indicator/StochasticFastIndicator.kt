/*
 * StochasticFastIndicator is an oscillator indicator keyed "STC_FAST", using the stc title and
 * info resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object StochasticFastIndicator : OscillatorIndicatorType() {

    val key: String = "STC_FAST"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_stc_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_stc_info

}
