/*
 * KdjIndicator is an oscillator indicator keyed "KDJ", with title and info string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object KdjIndicator : OscillatorIndicatorType() {

    val key: String = "KDJ"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_kdj_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_kdj_info

}
