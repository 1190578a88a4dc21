/*
 * StochasticSlowIndicator is an oscillator indicator keyed "STC_SLOW", using the stcl title and
 * info resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object StochasticSlowIndicator : OscillatorIndicatorType() {

    val key: String = "STC_SLOW"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_stcl_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_stcl_info

}
