/*
 * Declares a one-method callback that receives a chart item selection with its code, interval and
 * index.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Interval
import chart.time.TimeZoneConfig

interface ChartItemSelectListener {
    /**
     * value is nullable, so implementations must handle a selection that carries no values.
     */
    fun onItemSelected(code: String, interval: Interval, index: Int, value: OriginalChartValues?, timeZoneType: TimeZoneConfig)
}
