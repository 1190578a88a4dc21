/*
 * EmaIndicator is an overlay indicator keyed "EMA", with title and info string resources.
 */
package chart.indicator

import chart.data2.ChartResIds

object EmaIndicator : OverlayIndicatorType() {

    val key: String = "EMA"

    override val titleRes: Int = ChartResIds.com_talrotia_chart_ti_ema_title

    override val textRes: Int = ChartResIds.com_talrotia_chart_ti_ema_info

}
