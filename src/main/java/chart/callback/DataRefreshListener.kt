/*
 * Receives chart layer data plus an optional callback that takes a minimum and a maximum value.
 */
package chart.callback

import app.chart.layer.ChartLayerData

fun interface DataRefreshListener {
    fun refreshData(data: ChartLayerData, postRefreshDataCallback: RefreshCallback?)

    fun interface RefreshCallback {
        fun postRefreshDataCallback(min: Double, max: Double)
    }
}
