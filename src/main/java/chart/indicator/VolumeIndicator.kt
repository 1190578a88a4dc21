/*
 * VolumeIndicator is an oscillator indicator keyed "VOL", with title and info string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object VolumeIndicator : OscillatorIndicatorType() {

    val key: String = "VOL"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_vol_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_vol_info

}
