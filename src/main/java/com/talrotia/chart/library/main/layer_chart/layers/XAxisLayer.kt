/*
 * Draws the x-axis labels. refreshData passes the display-time list and the chart data to
 * AxisLabelView under the data object's lock, then redraws. refreshNumberFormat does not use the
 * format string and only redraws when forceRefresh is true.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import chart.axis.AxisLabelView
import callback.ChartLayerListener
import chart.callback.ChartNumberFormatListener
import chart.callback.DataRefreshListener

/**
 * The (X) axis layer.
 */
class XAxisLayer constructor(context: Context,  attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseChartLayer<AxisLabelView>(context, attrs, defStyleAttr), ChartNumberFormatListener,
    DataRefreshListener, ChartLayerListener {

    init {
        drawer = AxisLabelView(context)
    }

    override fun refreshData(data: ChartLayerData, postRefreshDataCallback: DataRefreshListener.RefreshCallback?) {
        synchronized(data) {
            // Times are set before the data inside the same lock, the same order GridLayer uses.
            drawer.setDisplayTime(data.displayTimeList)
            drawer.setData(data.chartData)
        }
        repaintChart()
    }

    override fun refreshNumberFormat(
        numberFormat: String,
        forceRefresh: Boolean
    ) {
        // The format argument is not stored here, so this call only decides whether to repaint.
        if (forceRefresh) {
            repaintChart()
        }
    }

}
