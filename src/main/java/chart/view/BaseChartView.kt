package chart.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.chart.layer.ChartLayoutProvider
import app.chart.render.ChartDrawer
import app.chart.style.ChartStyle

/**
 * Each subclass assigns drawer in its own init block, which runs after this constructor. Until
 * then the lateinit drawer throws if read.
 */
@Suppress("LeakingThis")
abstract class BaseChartView<DRAWER : ChartDrawer>(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {
    /**
     * The drawer drawing the layer content.
     */
    lateinit var drawer: DRAWER

    /**
     * It holds the information, i.e. the layout model and the mappers on the chart, after getting from the chart layer.
     */
    var chartLayerInfoRetriever: ChartLayoutProvider? = null
        /**
         * Set the retriever and repaint the chart layer.
         * @param value the retriever
         */
        set(value) {
            field = value
            // Repaint so the new layout model and mapper are used on the next draw.
            repaintChart()
        }

    private val className = javaClass.simpleName

    override fun onDraw(canvas: Canvas) {
        // With no retriever nothing is drawn, since there is no layout model or mapper to draw
        // against.
        chartLayerInfoRetriever?.also {
            drawer.draw(
                canvas,
                it.getChartLayoutModel(),
                chartMapper = it.getChartMapper()
            )
        }
    }

    /**
     * It provides the responsibility as the stub to the subclass for the post set chart styles.
     * @param chartStyle ChartStyle
     */
    open fun postSetChartStyle(chartStyle: ChartStyle) {
        // nothing here, for action after chart style refresh.
    }

    /**
     * Refresh the chart styles.
     */
    fun refreshChartStyle(chartStyle: ChartStyle?) {
        // The style is assigned even when null. The subclass hook runs only for a non-null style.
        drawer.chartStyle = chartStyle
        if (chartStyle != null) {
            postSetChartStyle(chartStyle)
        }
        repaintChart()
    }

    /**
     * It provides the logic to repaint the chart.
     */
    open fun repaintChart() {
        // postInvalidate may be called from any thread, so refreshes need not run on the UI
        // thread.
        postInvalidate()
    }
}
