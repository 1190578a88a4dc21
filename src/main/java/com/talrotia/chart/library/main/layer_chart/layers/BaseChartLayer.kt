/*
 * Provides the View base for all chart layers. Each subclass assigns a renderer to drawer in its
 * init block. onDraw then passes the canvas, the provider's layout model and its mapper to that
 * renderer. Setting the provider or refreshing the style schedules a redraw, and nothing is drawn
 * while the provider is null.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.chart.drawer.BaseChartRenderer
import app.chart.layer.ChartModelProvider
import app.chart.style.ChartStyle

abstract class BaseChartLayer<DRAWER : BaseChartRenderer>
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {
    
    /**
     * This must be assigned before the first onDraw or refreshChartStyle call, because reading an
     * unset lateinit throws UninitializedPropertyAccessException.
     */
    protected lateinit var drawer: DRAWER
    var chartLayerInfoRetriever: ChartModelProvider? = null
        set(chartLayerInfoRetriever) {
            field = chartLayerInfoRetriever
            repaintChart()
        }
    
    private val className: String = javaClass.simpleName
    
    open fun repaintChart() {
        // postInvalidate may be called from any thread, and it schedules onDraw on the UI thread.
        postInvalidate()
    }
    
    override fun onDraw(canvas: Canvas) {
        // get the chart layout model
        val layerInformation = chartLayerInfoRetriever
        if (layerInformation != null) {
            // start drawing the chart
            drawer.draw(canvas, layerInformation.chartLayoutModel, layerInformation.chartMapper)
        }
    }
    
    open fun postSetChartStyle(chartStyle: ChartStyle) {}
    /**
     * A null style still reaches the drawer, but only a non-null style is passed to the
     * postSetChartStyle hook.
     */
    fun refreshChartStyle(chartStyle: ChartStyle?) {
        drawer.chartStyle = chartStyle
        chartStyle?.let { postSetChartStyle(it) }
        repaintChart()
    }
}
