/*
 * Draws up to four straight border lines, one for each side of the chart content area. A stroke
 * paint for each side is built from the base style's border settings when a style is applied.
 * `draw` then strokes only the sides whose paint exists, so a side with no line style is skipped.
 * Until a style with a base style is applied, all four paints stay null and nothing is drawn.
 */
package app.chart.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.style.ChartStyle
import app.highlight.ChartMapper
import app.highlight.PaintFactory
import chart.data.LayoutModel
import chart.style.LineStyle

class BorderDrawer(private val context: Context) : ChartDrawer(context) {
    /**
     * Null means no border on this side; the same holds for the three fields below.
     */
    private var leftBorderPaint: Paint? = null
    private var topBorderPaint: Paint? = null
    private var rightBorderPaint: Paint? = null
    private var bottomBorderPaint: Paint? = null

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val chartContentArea = layoutModel.chartContentModel
        // Left and right borders are vertical lines at the area's x edges, and top and bottom are
        // horizontal lines at its y edges.
        leftBorderPaint?.let { drawVerticalLine(canvas, chartContentArea.left, layoutModel, it) }
        topBorderPaint?.let { drawHorizontalLine(canvas, chartContentArea.top, layoutModel, it) }
        rightBorderPaint?.let { drawVerticalLine(canvas, chartContentArea.right, layoutModel, it) }
        bottomBorderPaint?.let { drawHorizontalLine(canvas, chartContentArea.bottom, layoutModel, it) }
    }

    /**
     * A null style gives a null paint, which turns that side off; otherwise the paint copies the
     * style's color, path effect and width.
     */
    private fun createBorderPaint(lineStyle: LineStyle?): Paint? {
        return lineStyle?.let {
            PaintFactory.StrokePaintBuilder.build(context) {
                color = it.color
                pathEffect = it.effect
                strokeWidth = it.lineWidth
            }
        }
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        // Without a base style the existing paints are kept. With one, any side missing from
        // `borderStyle` gets a null paint and stops being drawn.
        chartStyle.baseStyle?.let { style ->
            leftBorderPaint = createBorderPaint(style.borderStyle?.left)
            topBorderPaint = createBorderPaint(style.borderStyle?.top)
            rightBorderPaint = createBorderPaint(style.borderStyle?.right)
            bottomBorderPaint = createBorderPaint(style.borderStyle?.bottom)
        }
    }
}
