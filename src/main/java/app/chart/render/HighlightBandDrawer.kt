/*
 * Fills vertical color bands over the full content height, one band per x interval. drawerData
 * holds groups of Band; draw maps each band's start and end through the x mapper and fills that
 * span using a single shared paint.
 */
package app.chart.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import app.highlight.ChartMapper
import app.highlight.PaintFactory
import chart.data.LayoutModel
import chart.data.LineColorPair
import java.util.LinkedList

class HighlightBandDrawer(context: Context) :
    GenericChartDrawer<LinkedList<List<HighlightBandDrawer.Band>>>(context) {
    /**
     * Only start, end and highlightColor carry data. The lineColorPair constructor argument is not
     * kept, so it does not affect equality, hashing or toString.
     */
    class Band(
        val start: Float,
        val end: Float,
        val highlightColor: Int,
        lineColorPair: LineColorPair?
    ) {
        // the line color pair passed in is not kept
        val lineColorPair: LineColorPair?
            get() = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Band) return false
            // Float.compareTo is used instead of ==, so NaN equals NaN while 0.0 and -0.0 are
            // treated as different.
            if (start.compareTo(other.start) != 0) return false
            if (end.compareTo(other.end) != 0) return false
            if (highlightColor != other.highlightColor) return false
            if (null != other.lineColorPair) return false
            return true
        }

        override fun hashCode(): Int {
            var result = start.hashCode()
            result = 31 * result + end.hashCode()
            result = 31 * result + highlightColor.hashCode()
            // lineColorPair is always null here, so this term always adds 0 and stays consistent
            // with equals.
            result = 31 * result + (lineColorPair?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            // Gives, for example, "[1.0-3.0](-65536|null)".
            return "[$start-$end]($highlightColor|$lineColorPair)"
        }
    }

    override var drawerData: LinkedList<List<Band>> = LinkedList()

    private val dashedPaint: Paint = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context) {
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 5f)
    }
    private val fillPaint = PaintFactory.createFillPaint(0xff000000.toInt())

    override fun draw(
        canvas: Canvas,
        layoutModel: LayoutModel,
        mappers: ChartMapper
    ) {
        clipChart(canvas, layoutModel) {
            // draw background highlight bands
            val top = layoutModel.chartContentModel.top
            val bottom = layoutModel.chartContentModel.bottom
            // Groups and their bands are painted in list order, so a later band covers an earlier
            // one where they overlap.
            drawerData.forEach {
                it.forEach {
                    val startX = mappers.xMapper.toPixel(it.start.toDouble())
                    val endX = mappers.xMapper.toPixel(it.end.toDouble())

                    // The shared fill paint is recolored for each band before it is drawn.
                    fillPaint.color = it.highlightColor
                    canvas.drawRect(startX, top, endX, bottom, fillPaint)
                }
            }
        }
    }
}
