/*
 * Draws a previous-close marker and reports a value range for it. refreshData stores
 * data.previousClose in the PreviousCloseRenderer under the data object's lock. config asks the
 * renderer for the range for a given x-axis mapper. No redraw follows a refresh, and the class is
 * open so it can be subclassed.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.drawer.PreviousCloseRenderer
import app.chart.label.AxisMapper
import app.chart.label.ValueRange
import app.chart.layer.ChartLayerData
import chart.callback.ChartConfigProvider
import callback.ChartLayerListener
import chart.callback.DataRefreshListener

open class PreviousCloseLayer constructor(context: Context,  attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseChartLayer<PreviousCloseRenderer>(context, attrs, defStyleAttr), ChartConfigProvider,
    DataRefreshListener, ChartLayerListener {

    init {
        drawer = PreviousCloseRenderer(context)
    }

    /**
     * The range comes entirely from the renderer, with xMapper passed through unchanged.
     */
    override fun config(xMapper: AxisMapper): ValueRange {
        return drawer.config(xMapper)
    }

    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.RefreshCallback?
    ) {
        synchronized(data) {
            // Nothing calls repaintChart here, so a new previous close shows only at the next
            // redraw.
            drawer.previousClose = data.previousClose
        }
    }
}
