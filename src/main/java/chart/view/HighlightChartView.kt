/*
 * Draws highlight bands through a HighlightBandDrawer and repaints on each data refresh.
 */
package chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import app.chart.render.HighlightBandDrawer
import chart.listener.ChartConfigurable
import chart.listener.DataRefreshListener

class HighlightChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartView<HighlightBandDrawer>(context, attrs, defStyleAttr),
    DataRefreshListener, ChartConfigurable {
    init {
        drawer = HighlightBandDrawer(context)
    }

    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?
    ) {
        synchronized(data) {
            // The drawer takes data's highlightContainers, not getChartData.
            drawer.drawerData = data.highlightContainers
        }
        repaintChart()
    }
}
