/*
 * Shades vertical bands across the full height of the chart content area, one for each
 * HighlightRange in each list of drawerData, all clipped to the content rect. Each band's left and
 * right come from mapping start and end through the x mapper. Its colour is set on the shared
 * fillPaint just before the rect is drawn.
 */
package app.chart.drawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import chart.layout.ChartLayoutController
import chart.layout.LineColorPair
import java.util.LinkedList

class HighlightRangeRenderer(context: Context) : DataChartRenderer<LinkedList<List<HighlightRangeRenderer.HighlightRange>>>(context) {

    /**
     * Lists are drawn in queue order and ranges in list order, so later bands paint over earlier
     * ones.
     */
    override var drawerData: LinkedList<List<HighlightRange>> = LinkedList()

    // 點線
    private val dashPaint: Paint = PaintFactory.PaintBuilder.build(context) { configureDashPaint() }
    // 背景色
    private val fillPaint: Paint = PaintFactory.createFillPaint(Color.BLACK)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        clipChart(canvas, layoutModel) {
            drawHighlights(layoutModel, mappers, canvas)
        }
    }

    private fun drawHighlights(layoutController: ChartLayoutController, xyMapper: ChartMapper, canvas: Canvas) {
        val top = layoutController.chartContentModel.top
        val bottom = layoutController.chartContentModel.bottom

        for (highlightList in drawerData)
            for (range in highlightList) {
                val left = xyMapper.xMapper.toPixel(range.start)
                val right = xyMapper.xMapper.toPixel(range.end)

                // apply sets the colour on the single fillPaint, so each range overwrites the
                // previous range's colour before its rect is drawn.
                canvas.drawRect(left, top, right, bottom, fillPaint.apply {
                    color = range.highlightColor
                })

                range.lineColorPair?.let {
                    // 目前未使用
                }
            }
    }

    private fun PaintFactory.PaintBuilder.configureDashPaint() {
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 5f)
    }

    data class HighlightRange(val start: Float, val end: Float, val highlightColor: Int, val lineColorPair: LineColorPair?) {
        override fun toString(): String = "[$start-$end]($highlightColor|$lineColorPair)"
    }

}
