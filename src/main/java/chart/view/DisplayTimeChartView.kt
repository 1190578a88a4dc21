/*
 * Draws the time labels for a chart layer by handing the display times and chart data to a
 * DisplayTimeDrawer. The draw then runs through BaseChartView.onDraw once chartLayerInfoRetriever
 * is set.
 */
package chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import app.chart.time.DisplayTimeDrawer
import chart.listener.ChartConfigurable
import chart.listener.DataRefreshListener
import chart.listener.NumberFormatListener

class DisplayTimeChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartView<DisplayTimeDrawer>(context, attrs, defStyleAttr), NumberFormatListener,
    DataRefreshListener, ChartConfigurable {
    init {
        drawer = DisplayTimeDrawer(context)
    }

    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?
    ) {
        // Both reads happen under data's lock, so the drawer gets times and chart data from the
        // same state of data.
        synchronized(data) {
            drawer.displayTime = data.displayTimeList
            drawer.data = data.getChartData()
        }
        repaintChart()
    }

    /**
     * The format string is not used here, and the view repaints only when forceRefresh is true.
     */
    override fun refreshNumberFormat(numberFormat: String, forceRefresh: Boolean) {
        if (forceRefresh)
            repaintChart()
    }
}
