/*
 * Draws a horizontal previous-close line inside the chart content rectangle and reports that price
 * as a value range. While previousClose is NaN, draw does nothing. Otherwise the y mapper turns
 * the price into a pixel row. The paint starts red and is rebuilt from the style's
 * previousCloseColor line style.
 */
package app.chart.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.style.ChartStyle
import app.highlight.AxisMapper
import app.highlight.ChartMapper
import app.highlight.DoubleValueRange
import app.highlight.PaintFactory.StrokePaintBuilder
import chart.data.LayoutModel
import chart.listener.ChartConfigurator
import chart.style.LineStyle

open class PreviousCloseDrawer(private val context: Context) : ChartDrawer(context), ChartConfigurator {

    var previousClose: Double = Double.NaN

    var paint: Paint = StrokePaintBuilder.build(context, ::buildDefaultPaint)

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        if (previousClose.isNaN()) {
            return
        }
        clipChart(canvas, layoutModel) {
            drawPreviousCloseLine(canvas, mappers, previousClose, layoutModel, this)
        }
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        val lineStyle = chartStyle.baseStyle?.previousCloseColor
        // Without a previousCloseColor, the current paint stays, whether that is the red default
        // or one built from an earlier style.
        if (lineStyle != null) {
            paint = StrokePaintBuilder.build(context) {
                buildStylePaint(lineStyle, this)
            }
        }
    }

    private fun drawPreviousCloseLine(canvas: Canvas, mappers: ChartMapper, previousClose: Double, layoutModel: LayoutModel, drawer: PreviousCloseDrawer) {
        val y = mappers.yMapper.toPixel(previousClose)
        drawHorizontalLine(canvas, y, layoutModel, drawer.paint)
    }

    private fun buildDefaultPaint(builder: StrokePaintBuilder) {
        builder.color = android.graphics.Color.RED
    }

    private fun buildStylePaint(lineStyle: LineStyle, builder: StrokePaintBuilder) {
        builder.color = lineStyle.color
        builder.pathEffect = lineStyle.effect
        builder.strokeWidth = lineStyle.lineWidth
    }

    /**
     * The x mapper is ignored, and the range comes from previousClose alone, even when it is NaN.
     */
    override fun config(xMapper: AxisMapper): DoubleValueRange {
        return DoubleValueRange(previousClose)
    }
}
