/*
 * RocIndicator is an oscillator indicator keyed "ROC", with title and info string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object RocIndicator : OscillatorIndicatorType() {

    val key: String = "ROC"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_roc_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_roc_info

}
