/*
 * Draws grid lines through GridView2 from the layer's display times and chart data.
 */
package chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart.grid.GridView2
import app.chart.layer.ChartLayerData
import chart.listener.ChartConfigurable
import chart.listener.DataRefreshListener

class GridChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartView<GridView2>(context, attrs, defStyleAttr), DataRefreshListener, ChartConfigurable {
    init {
        drawer = GridView2(context)
    }

    /**
     * Stores data without calling repaintChart, so the grid updates at the next redraw triggered
     * elsewhere.
     */
    override fun refreshData(data: ChartLayerData, postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?) {
        synchronized(data) {
            drawer.displayTime = data.displayTimeList
            drawer.data = data.getChartData()
        }
    }

    /**
     * Like setRowSize, this only stores the value and posts no repaint.
     */
    fun setDrawDefaultHorizontalGridLine(isDrawDefaultHorizontalGridLine: Boolean) {
        drawer.drawDefaultHorizontalGridLine = isDrawDefaultHorizontalGridLine
    }

    fun setRowSize(rowSize: Int) {
        drawer.rowSize = rowSize
    }
}
