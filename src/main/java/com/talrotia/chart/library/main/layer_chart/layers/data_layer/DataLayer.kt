/*
 * Draws shape data for one data key through a ShapeChartDrawer. Each data refresh hands it the
 * filtered points, and each shape change hands it the current shape; both then repaint.
 */
package com.talrotia.chart.library.main.layer_chart.layers.data_layer

import android.content.Context
import android.util.AttributeSet
import app.chart.drawer.ShapeChartDrawer
import app.chart.layer.ChartLayerData
import chart.callback.ChartShapeListener
import chart.callback.DataRefreshListener.RefreshCallback
import com.talrotia.chart.library.data.config.Shape

class DataLayer(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseDataLayer<ShapeChartDrawer>(context, attrs, defStyleAttr), ChartShapeListener {

    init {
        drawer = ShapeChartDrawer(context)
    }

    override fun refreshData(
        data: ChartLayerData, postRefreshDataCallback: RefreshCallback?
    ) {
        // Holding the lock on data keeps the drawer list and the range reset reading one
        // consistent state, as long as writers lock the same object.
        synchronized(data) {
            // Missing chart data or a missing key leaves the drawer with an empty list.
            drawer.drawerData =
                data.chartData?.getChartDataPair(refreshDataKey)?.filteredChartData?.chartDataMap?.values?.toList()
                    .orEmpty()
            super.refreshData(data, postRefreshDataCallback)
            repaintChart()
        }
    }

    override fun refreshShape(shape: Shape) {
        drawer.shape = shape
        repaintChart()
    }
}
