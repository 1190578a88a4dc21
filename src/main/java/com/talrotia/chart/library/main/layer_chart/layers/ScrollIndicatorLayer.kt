/*
 * Draws scroll arrows and hit-tests touches against them. refreshData gives the chart data to the
 * ScrollArrowOverlay and redraws. setDrawScrollingIndicator toggles the arrows. The two isInside
 * methods pass a touch point, layout model and mapper to the overlay. Callers supply that model
 * and mapper themselves; the methods do not read them from chartLayerInfoRetriever.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import app.chart.drawer.ScrollArrowOverlay
import app.chart.label.ChartMapper
import app.chart.layer.ChartLayerData
import callback.ChartLayerListener
import chart.callback.DataRefreshListener
import chart.layout.ChartLayoutController

class ScrollIndicatorLayer constructor(context: Context,  attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseChartLayer<ScrollArrowOverlay>(context, attrs, defStyleAttr), DataRefreshListener,
    ChartLayerListener {

    init {
        drawer = ScrollArrowOverlay(context)
    }

    /**
     * The result is whatever the overlay computes from the given layout model, mappers and touch
     * point, so this layer holds no hit-test state of its own.
     */
    fun isInsideLeftArrow(layoutModel: ChartLayoutController, mappers: ChartMapper, touch: PointF): Boolean {
        return drawer.isInsideLeftArrow(layoutModel, mappers, touch)
    }

    fun isInsideRightArrow(layoutModel: ChartLayoutController, mappers: ChartMapper, touch: PointF): Boolean {
        return drawer.isInsideRightArrow(layoutModel, mappers, touch)
    }

    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.RefreshCallback?
    ) {
        synchronized(data) {
            // The chart data is read under data's lock, and the repaint follows after the block
            // ends.
            drawer.chartData = data.chartData
        }
        repaintChart()
    }

    fun setDrawScrollingIndicator(isDrawScrollingIndicator: Boolean) {
        // The flag is stored on the overlay and then redrawn at once, so hiding or showing the
        // arrows needs no separate repaint call.
        drawer.drawScrollingIndicator = isDrawScrollingIndicator
        repaintChart()
    }
}
