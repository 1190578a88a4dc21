/*
 * Draws high and low value labels through a HighLowLabelDrawer. Data, shape and the high/low
 * toggle each store their value and then repaint.
 */
package chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import app.chart.render.HighLowLabelDrawer
import chart.listener.ChartConfigurable
import chart.listener.DataRefreshListener
import chart.listener.NumberFormatListener
import chart.listener.ShapeListener
import com.talrotia.chart.library.data.config.Shape

class HighLowChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartView<HighLowLabelDrawer>(context, attrs, defStyleAttr), DataRefreshListener, ShapeListener,
    ChartConfigurable, NumberFormatListener {
    init {
        drawer = HighLowLabelDrawer(context)
    }

    /**
     * Asks the drawer what height the labels need, given maxHeight as the space available, so a
     * caller can size this layer before it draws.
     */
    fun calculateLabelHeight(maxHeight: Float): Float {
        return drawer.calculateLabelHeight(maxHeight)
    }

    override fun refreshData(data: ChartLayerData, postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?) {
        synchronized(data) {
            drawer.chartData = data.getChartData()
        }
        repaintChart()
    }

    override fun refreshShape(shape: Shape) {
        drawer.shape = shape
        repaintChart()
    }

    /**
     * The format is always stored, but it is only repainted when forceRefresh is true. Otherwise
     * the new format shows at the next draw.
     */
    override fun refreshNumberFormat(numberFormat: String, forceRefresh: Boolean) {
        drawer.numberFormat = numberFormat
        if (forceRefresh)
            repaintChart()
    }

    fun setDrawHighLowValues(isDrawHighLowValues: Boolean) {
        drawer.drawHighLowValues = isDrawHighLowValues
        repaintChart()
    }
}
