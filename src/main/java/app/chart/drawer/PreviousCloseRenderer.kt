/*
 * Draws a horizontal line at the previous close value, clipped to the chart content area, and
 * reports that value as a ValueRange through config. The line paint starts out red. It is rebuilt
 * from the style's previousCloseColor line style when a chart style with one is set.
 */
package app.chart.drawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import chart.callback.ChartConfigProvider
import app.chart.label.AxisMapper
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import app.chart.label.ValueRange
import app.chart.style.ChartStyle
import chart.style.LineStyle
import chart.layout.ChartLayoutController

/**
 * 前收線
 */
open class PreviousCloseRenderer(private val context: Context) : BaseChartRenderer(context), ChartConfigProvider {

    /**
     * NaN means no line: draw skips it, while config still wraps the NaN in a ValueRange.
     */
    var previousClose: Double = Double.NaN

    /**
     * This is a var because postSetChartStyle replaces it; a style without previousCloseColor
     * leaves the current paint in place.
     */
    private var paint: Paint = PaintFactory.PaintBuilder.build(context) { configureLinePaint() }

    override fun config(xMapper: AxisMapper): ValueRange {
        return ValueRange(previousClose)
    }

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        previousClose.takeIf { !it.isNaN() }?.let { previousClose ->
            clipChart(canvas, layoutModel) {
                // this is the renderer, whose current paint drawPreviousCloseLine reads.
                drawPreviousCloseLine(canvas, mappers, previousClose, layoutModel, this)
            }
        }
    }

    private fun drawPreviousCloseLine(
        canvas: Canvas, xyMapper: ChartMapper, previousClose: Double, layoutController: ChartLayoutController, previousCloseRenderer: PreviousCloseRenderer
    ) {
        val y = xyMapper.yMapper.toPixel(previousClose)
        canvas.drawHorizontalLine(y, layoutController, previousCloseRenderer.paint)
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        chartStyle.baseStyle?.previousCloseColor?.let { lineStyle ->
            paint = PaintFactory.PaintBuilder.build(context) { configureStyledPaint(lineStyle) }
        }
    }

    private fun PaintFactory.PaintBuilder.configureLinePaint() {
        this.color = Color.RED
    }

    private fun PaintFactory.PaintBuilder.configureStyledPaint(lineStyle: LineStyle) {
        color = lineStyle.color
        pathEffect = lineStyle.effect
        strokeWidth = lineStyle.lineWidth
    }
}
