/*
 * Draws the main series together with its high and low labels. Data, number format, shape and the
 * high/low toggle are all forwarded to the HighLowLabelRenderer, which the base class draws in
 * onDraw. Data, shape and the toggle always trigger a redraw. A new number format triggers one
 * only when forceRefresh is true.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.drawer.HighLowLabelRenderer
import app.chart.layer.ChartLayerData
import callback.ChartLayerListener
import chart.callback.ChartNumberFormatListener
import chart.callback.ChartShapeListener
import chart.callback.DataRefreshListener
import com.talrotia.chart.library.data.config.Shape

/**
 * Main series layer.
 */
class MainSeriesLayer constructor(context: Context,  attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseChartLayer<HighLowLabelRenderer>(context, attrs, defStyleAttr), DataRefreshListener,
    ChartShapeListener, ChartLayerListener, ChartNumberFormatListener {

    init {
        drawer = HighLowLabelRenderer(context)
    }

    /**
     * Calculate the height of the label for the chart.
     */
    fun calculateLabelHeight(maxHeight: Float): Float {
        return drawer.calculateLabelHeight(maxHeight)
    }

    override fun refreshData(data: ChartLayerData, postRefreshDataCallback: DataRefreshListener.RefreshCallback?) {
        synchronized(data) {
            // The chart data is taken under the data object's lock, and the repaint follows after
            // the lock is released.
            drawer.chartData = data.chartData
        }
        repaintChart()
    }

    override fun refreshNumberFormat(numberFormat: String, forceRefresh: Boolean) {
        drawer.numberFormat = numberFormat
        // Without forceRefresh the new format is stored, but it stays invisible until another
        // change calls repaintChart.
        if(forceRefresh) {
            repaintChart()
        }
    }

    override fun refreshShape(shape: Shape) {
        drawer.shape = shape
        repaintChart()
    }

    fun setDrawHighLowValues(isDrawHighLowValues: Boolean) {
        drawer.drawHighLowValues = isDrawHighLowValues
        repaintChart()
    }
}
