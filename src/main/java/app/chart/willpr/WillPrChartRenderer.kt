/*
 * Draws the WILL %R sub-chart. For each non-null line in drawerData, the renderer picks a colour
 * from the willPR sub-chart style and the state, sets it on one shared stroke paint, and draws the
 * line's values through the mappers inside clipChart. Nothing is drawn when any link of the style
 * chain is null.
 */
package app.chart.willpr

import app.indicator.state.WillPrState

import android.content.Context
import android.graphics.Canvas
import app.chart.option.Background
import app.indicator.data.WILLPRTiData
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import chart.BaseTiDrawer
import chart.TiDataWrapper
import chart.layout.ChartLayoutController

class WillPrChartRenderer(context: Context, state: WillPrState) :
        BaseTiDrawer<WillPrState, Background, WILLPRTiData>(context, state) {
    override val dataWrapper = TiDataWrapper<Background, WILLPRTiData>(WILLPRTiData())

    /**
     * Every line reuses this one paint, so its colour must be set before each draw.
     */
    private val linePaint = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context)

    override fun draw(
            canvas: Canvas,
            layoutModel: ChartLayoutController,
            mappers: ChartMapper,
    ) {
        chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.willPR?.let { style ->
            clipChart(canvas, layoutModel) {
                drawerData.lines
                        .filterNotNull()
                        .forEach { line ->
                            when (line.lineKey as? Background) {
                                // The BackgroundColor key is the SMA line, and it is drawn only
                                // while state.isShowSMA is true. Otherwise the colour is null and
                                // the let below skips the line.
                                Background.BackgroundColor -> if (state.isShowSMA) style.smaColor else null
                                Background.BackgroundImage -> style.color
                                // A key that is not a Background value gets no colour, so that
                                // line is skipped.
                                null -> null
                            }?.let { color ->
                                val data = line.dataList.map { it.value }
                                // This must come before drawLineShape, because the paint still
                                // holds the previous line's colour.
                                linePaint.color = color.toInt()
                                ChartShapes.drawLineShape(canvas, mappers, data, linePaint)
                            }
                        }
            }

        }
    }

    /**
     * The cast relies on dataWrapper holding WILLPRTiData, which its initializer provides.
     */
    override val drawerData
        get() = dataWrapper.data as WILLPRTiData
}
