/*
 * Paints the chart backdrop: it fills the whole canvas with the background colour, fills the
 * content rectangle with the chart-area colour, then, if the layout allows it, draws a watermark
 * near the top-right of the content area, clipped to the chart. The background is painted before
 * the watermark, so the watermark ends up on top. A style with a base style sets both colours and
 * the watermark. Without one, only the watermark reverts to the constructor default and the
 * colours keep their last values.
 */
package app.chart.drawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import chart.layout.ChartLayoutController
import app.chart.style.ChartStyle

class WatermarkOverlay(context: Context, private val defaultWatermark: Drawable?) :
    BaseChartRenderer(context) {

    private val chartAreaPaint = PaintFactory.createFillPaint(Color.WHITE)
    private val backgroundPaint = PaintFactory.createFillPaint(Color.WHITE)
    /**
     * Starts as the constructor default and changes only in postSetChartStyle.
     */
    private var watermark: Drawable? = defaultWatermark

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        drawBackground(canvas, layoutModel)
        drawWatermark(canvas, layoutModel)
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        chartStyle.baseStyle?.let {
            chartAreaPaint.color = it.chartAreaBackgroundColor
            backgroundPaint.color = it.backgroundColor
            watermark = it.watermarkDrawable
        } ?: run {
            watermark = defaultWatermark
        }
    }

    private fun drawBackground(canvas: Canvas, layoutModel: ChartLayoutController) {
        // drawColor uses only the paint's colour and ignores the rest of the paint.
        canvas.drawColor(backgroundPaint.color)
        canvas.drawRect(layoutModel.chartContentModel.rect, chartAreaPaint)
    }

    private fun drawWatermark(canvas: Canvas, layoutModel: ChartLayoutController) {
        if (!layoutModel.chartLayoutConfig.isShowWatermark) {
            return
        }

        clipChart(canvas, layoutModel) {
            watermark?.let {
                // The watermark width is a third of the content width, and its height keeps the
                // drawable's aspect ratio. For example, content 600 wide gives 200, and a 100×50
                // drawable then gets a height of 100.
                val maxWidth = layoutModel.chartContentModel.width / 3f
                val maxHeight = maxWidth / it.intrinsicWidth * it.intrinsicHeight

                // The insets are 10% of each dimension, so 600×400 content puts the watermark 60
                // from the right and 40 from the top.
                val paddingH = layoutModel.chartContentModel.width * .1f
                val paddingV = layoutModel.chartContentModel.height * .1f

                val right = layoutModel.chartContentModel.right - paddingH
                val top = layoutModel.chartContentModel.top + paddingV

                it.bounds = ChartLayoutController.LayoutRect(
                    _left = right - maxWidth,
                    _top = top,
                    _right = right,
                    _bottom = top + maxHeight
                ).rect
                it.draw(canvas)
            }
        }
    }

}
