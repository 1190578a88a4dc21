/*
 * Receives new ChartLayerData; an optional callback, null by default, takes a min and max pair.
 */
package chart.listener

import app.chart.layer.ChartLayerData

interface DataRefreshListener {

    fun refreshData(data: ChartLayerData, postRefreshDataCallback: PostRefreshCallback? = null)

    interface PostRefreshCallback {

        fun postRefreshDataCallback(min: Double, max: Double)

    }

}
