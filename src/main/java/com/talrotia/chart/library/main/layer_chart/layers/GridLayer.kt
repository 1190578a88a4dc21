/*
 * Draws the grid. refreshData hands the display-time list and the chart data to GridChartView in a
 * single block synchronized on the data object. Neither refreshData nor the two setters call
 * repaintChart, so changes appear only after another redraw is triggered.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import callback.ChartLayerListener
import chart.callback.DataRefreshListener
import chart.grid.GridChartView

/**
 * The chart grid layer.
 */
class GridLayer constructor(context: Context,  attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseChartLayer<GridChartView>(context, attrs, defStyleAttr), DataRefreshListener, ChartLayerListener {
    
    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.RefreshCallback?
    ) {
        // Both values are read under one lock, so the drawer receives times and data from the same
        // state of the data object.
        synchronized(data) {
            drawer.setDisplayTime(data.displayTimeList)
            drawer.data = data.chartData
        }
    }
    
    init {
        drawer = GridChartView(context)
    }
    
    /**
     * Toggle the drawing of the default horizontal grid line.
     */
    fun setDrawDefaultHorizontalGridLine(isDrawDefaultHorizontalGridLine: Boolean) {
        drawer.drawDefaultHorizontalGridLine = isDrawDefaultHorizontalGridLine
    }
    
    /**
     * Set the number of the rows from the grid.
     */
    fun setRowSize(rowSize: Int) {
        drawer.rowSize = rowSize
    }
}
