/*
 * Draws highlighted ranges. refreshData copies data.highlightContainers into the
 * HighlightRangeRenderer under the data object's lock and then requests a redraw.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.drawer.HighlightRangeRenderer
import app.chart.layer.ChartLayerData
import callback.ChartLayerListener
import chart.callback.DataRefreshListener

/**
 * Highlight layer.
 */
class HighlightLayer constructor(context: Context,  attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseChartLayer<HighlightRangeRenderer>(context, attrs, defStyleAttr), DataRefreshListener, ChartLayerListener {

    init {
        drawer = HighlightRangeRenderer(context)
    }

    override fun refreshData(data: ChartLayerData, postRefreshDataCallback: DataRefreshListener.RefreshCallback?) {
        synchronized(data) {
            drawer.drawerData = data.highlightContainers
        }
        // The redraw runs outside the synchronized block, so the lock is released before
        // invalidation is scheduled.
        repaintChart()
    }

}
