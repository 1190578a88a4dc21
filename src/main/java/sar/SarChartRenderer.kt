/*
 * Draws the Parabolic SAR indicator on the main chart as dots. Values come from the first non-null
 * line in the wrapped SARTiData, and the dot colour comes from the chart style. Nothing is drawn
 * when the style has no sar entry.
 */
package sar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.indicator.data.SARTiData
import app.indicator.state.SarState
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.SarLineKey
import chart.layout.ChartLayoutController
import chart.style.SarStyle
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory

class SarChartRenderer(
    context: Context,
    state: SarState
) : AbstractIndicatorDrawer<SarState, SarLineKey, SARTiData>(context, state) {

    override val dataWrapper = TiDataWrapper<SarLineKey, SARTiData>(SARTiData())
    private val sarPaint = PaintFactory.createFillPaint(Color.BLACK)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // Drawing is clipped to the chart area given by layoutModel.
        chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.sar?.let { style ->
            clipChart(canvas, layoutModel) { drawSarDots(canvas, mappers, style) }
        }
    }

    /**
     * Always returns the wrapper's current data, so the renderer draws whatever was last put into
     * dataWrapper.
     */
    override val drawerData: SARTiData get() = dataWrapper.data

    private fun drawSarDots(
        canvas: Canvas,
        mappers: ChartMapper,
        style: SarStyle
    ) {
        // Only the first non-null line is drawn; if there is none, nothing is drawn.
        drawerData.lines.values.filterNotNull().firstOrNull()?.let { line ->
            val dataList = line.dataList
            val values = dataList.map { it.value }
            // The one shared paint is recoloured on every draw, so a style change shows on the
            // next frame.
            val paint = sarPaint.apply { color = style.parabolicSarDotColor }
            ChartShapes.drawDottedLineShape(canvas, mappers, values, 3f, paint)
        }
    }

}
