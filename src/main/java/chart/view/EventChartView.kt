/*
 * Draws chart events through an EventLayerDrawer. Data and event lists trigger a repaint, but the
 * listener and selected-key setters only store their value.
 */
package chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import app.chart.render.EventLayerDrawer
import chart.layout.ChartEvent
import chart.listener.ChartConfigurable
import chart.listener.DataRefreshListener

class EventChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartView<EventLayerDrawer>(context, attrs, defStyleAttr), DataRefreshListener, ChartConfigurable {
    /**
     * Read from the drawer on every access, so it reflects the drawer's current state.
     */
    val eventHeight: Float get() = drawer.eventHeight

    init {
        drawer = EventLayerDrawer(context)
    }

    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?
    ) {
        synchronized(data) {
            drawer.data = data.getChartData()
        }
        repaintChart()
    }

    /**
     * A null list is passed to the drawer unchanged.
     */
    fun setEvent(event: List<ChartEvent>?) {
        drawer.event = event
        repaintChart()
    }

    fun setEventLayerDrawerListener(eventLayerDrawerListener: EventLayerDrawer.EventLayerDrawerListener?) {
        drawer.eventLayerDrawerListener = eventLayerDrawerListener
    }

    /**
     * No repaint is posted, so a new selection appears only at the next draw triggered elsewhere.
     */
    fun setKey(key: Long?) {
        drawer.selectedKey = key
    }
}
