/*
 * Draws event markers. refreshData copies the chart data into the EventMarkerDrawer while holding
 * the data object's lock, and setEvent supplies the events. Both of them request a redraw. The
 * selection listener and the selected key are passed straight to the drawer without a redraw, so
 * they take effect at the next repaint.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.drawer.EventMarkerDrawer
import app.chart.layer.ChartLayerData
import callback.ChartLayerListener
import chart.callback.DataRefreshListener
import chart.layout.ChartEvent

/**
 * The layer for drawing the symbol for an event.
 */
class EventLayer constructor(context: Context,  attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseChartLayer<EventMarkerDrawer>(context, attrs, defStyleAttr), DataRefreshListener, ChartLayerListener {
    
    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.RefreshCallback?
    ) {
        // chartData is read while holding data's monitor, so the read cannot interleave with other
        // blocks synchronized on the same object.
        synchronized(data) { drawer.data = data.chartData }
        repaintChart()
    }
    
    init {
        drawer = EventMarkerDrawer(context)
    }
    
    /**
     * The drawer computes this on every read, and the value is not cached here.
     */
    val eventHeight: Float
        get() = drawer.getEventHeight()
    
    /**
     * Set the events that will be drawn.
     * @param event the events to draw
     */
    fun setEvent(event: List<ChartEvent>) {
        drawer.event = event
        repaintChart()
    }
    
    fun setEventLayerDrawerListener(eventLayerDrawerListener: EventMarkerDrawer.EventSelectionListener?) {
        drawer.eventLayerDrawerListener = eventLayerDrawerListener
    }
    
    fun setKey(key: Long?) {
        // No redraw is requested here, so a new selection shows only when something else calls
        // repaintChart.
        drawer.selectedKey = key
    }
}
