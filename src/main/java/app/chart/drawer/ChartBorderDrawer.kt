/*
 * Draws up to four border lines along the edges of the chart content rectangle. Applying a chart
 * style builds one paint per side from the base style's border settings. Drawing then strokes each
 * side that has a paint. All paints start null, so no border appears until a style with border
 * settings has been applied.
 */
package app.chart.drawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import chart.layout.ChartLayoutController
import chart.style.LineStyle
import app.chart.style.ChartStyle

class ChartBorderDrawer(private val context: Context): BaseChartRenderer(context) {
    /**
     * A side's paint stays null when its line style is absent, and a null paint makes draw skip
     * that side.
     */
    private var leftPaint: Paint? = null
    private var topPaint: Paint? = null
    private var rightPaint: Paint? = null
    private var bottomPaint: Paint? = null

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        val rect = layoutModel.chartContentModel

        leftPaint?.let {
            // A vertical line at the content's left x, spanning content top to bottom; the other
            // sides work the same way.
            canvas.drawVerticalLine(rect.left, layoutModel, it)
        }
        topPaint?.let {
            canvas.drawHorizontalLine(rect.top, layoutModel, it)
        }
        rightPaint?.let {
            canvas.drawVerticalLine(rect.right, layoutModel, it)
        }
        bottomPaint?.let {
            canvas.drawHorizontalLine(rect.bottom, layoutModel, it)
        }
    }

    /**
     * Returns null for a null style, which turns that side's line off.
     */
    private fun createBorderPaint(style: LineStyle?): Paint? =
        style?.let { PaintFactory.PaintBuilder.build(context) { applyBorderStyle(it) } }

    private fun PaintFactory.PaintBuilder.applyBorderStyle(style: LineStyle) {
        color = style.color
        pathEffect = style.effect
        strokeWidth = style.lineWidth
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        // With no base style the method returns early, so paints from an earlier style stay in
        // place.
        val base = chartStyle.baseStyle ?: return
        leftPaint = createBorderPaint(base.borderStyle?.left)
        topPaint = createBorderPaint(base.borderStyle?.top)
        rightPaint = createBorderPaint(base.borderStyle?.right)
        bottomPaint = createBorderPaint(base.borderStyle?.bottom)
    }
}
