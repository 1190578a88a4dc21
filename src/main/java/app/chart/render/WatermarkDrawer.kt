/*
 * Paints the whole canvas with the background color, then the chart content area with its own
 * color, then optionally a watermark image near the top-right of the content area. The two fill
 * colors and the watermark come from the base style. Without a base style the colors stay as they
 * are, and the watermark falls back to the one passed to the constructor.
 */
package app.chart.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import app.chart.style.ChartStyle
import app.highlight.ChartMapper
import app.highlight.PaintFactory
import chart.data.LayoutModel

class WatermarkDrawer(
    context: Context,
    private val defaultWatermark: Drawable?
) : ChartDrawer(context) {
    /**
     * Both paints start white until a base style supplies the real colors.
     */
    private val areaPaint = PaintFactory.createFillPaint(Color.WHITE)
    private val backgroundPaint = PaintFactory.createFillPaint(Color.WHITE)

    private var watermark: Drawable? = defaultWatermark

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        drawBackground(canvas, layoutModel)
        drawWatermark(canvas, layoutModel)
    }

    private fun drawBackground(
        canvas: Canvas,
        layoutModel: LayoutModel
    ) {
        // Fills the full canvas first, then overdraws the content rectangle with the chart area
        // color.
        canvas.drawColor(backgroundPaint.color)
        canvas.drawRect(
            layoutModel.chartContentModel.rect, areaPaint
        )
    }

    private fun drawWatermark(
        canvas: Canvas,
        layoutModel: LayoutModel
    ) {
        // When the layout turns the watermark off, only the background is drawn.
        if (!layoutModel.chartLayoutConfig.isShowWatermark) return

        // Clipping keeps the watermark inside the content area.
        clipChart(canvas, layoutModel) {
            watermark?.let { drawable ->
                val width = layoutModel.chartContentModel.width / 3F
                val height = drawable.run { width.div(intrinsicWidth) * intrinsicHeight }
                // Insets the image by 10% of the content width from the right edge and 10% of the
                // content height from the top.
                val paddingX = layoutModel.chartContentModel.width * 0.1F
                val paddingY = layoutModel.chartContentModel.height * 0.1F
                val rightX = layoutModel.chartContentModel.right - paddingX
                val topY = layoutModel.chartContentModel.top + paddingY
                val dst = LayoutModel.ChartContentArea(
                    rightX - width,
                    topY,
                    rightX,
                    topY + height
                )
                drawable.bounds = dst.rect
                drawable.draw(canvas)
            }
        }
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        chartStyle.baseStyle?.let { style ->
            areaPaint.color = style.chartAreaBackgroundColor
            backgroundPaint.color = style.backgroundColor
            watermark = style.watermarkDrawable
        } ?: run {
            watermark = defaultWatermark
        }
    }
}
