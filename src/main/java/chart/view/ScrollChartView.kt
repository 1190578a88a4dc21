/*
 * Draws the scroll indicator through a ScrollIndicatorDrawer and answers hit tests on its left and
 * right arrows. Data refreshes and the indicator toggle repaint the view.
 */
package chart.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import app.chart.render.ScrollIndicatorDrawer
import app.chart.label.ChartMapper
import chart.layout.ChartLayoutController
import chart.listener.ChartConfigurable
import chart.listener.DataRefreshListener

class ScrollChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartView<ScrollIndicatorDrawer>(context, attrs, defStyleAttr),
    DataRefreshListener, ChartConfigurable {
    init {
        drawer = ScrollIndicatorDrawer(context)
    }

    /**
     * Takes the layout and mapper from the caller rather than from chartLayerInfoRetriever, so the
     * test uses the geometry the caller passes in.
     */
    fun isInsideLeftArrow(layoutModel: ChartLayoutController, mappers: ChartMapper, touch: PointF): Boolean {
        return drawer.isInsideLeftArrow(layoutModel, mappers, touch)
    }

    fun isInsideRightArrow(layoutModel: ChartLayoutController, mappers: ChartMapper, touch: PointF): Boolean {
        return drawer.isInsideRightArrow(layoutModel, mappers, touch)
    }

    /**
     * Stores the chart data under data's lock, then posts a repaint through repaintChart.
     */
    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?
    ) {
        synchronized(data) {
            drawer.chartData = data.getChartData()
        }
        repaintChart()
    }

    /**
     * When the flag is false, the drawer is left to skip the indicator, and the repaint applies
     * the change.
     */
    fun setDrawScrollingIndicator(isDrawScrollingIndicator: Boolean) {
        drawer.drawScrollingIndicator = isDrawScrollingIndicator
        repaintChart()
    }
}
