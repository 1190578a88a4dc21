/*
 * Draws the y-axis value labels, each at the pixel row of its value and in the axis column,
 * aligned left or right as the layout config says. Values not flagged for drawing are filtered out
 * first. The text is then sized once for all labels, from the axis width and each label's share of
 * the axis height. For each label the x position is derived from the axis edge and the y position
 * is clamped inside the chart content. A background rectangle is drawn, then the text.
 */
package chart.axis

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import app.chart.label.ChartMapper
import app.chart.label.TextPainter
import chart.layout.ChartLayoutController
import chart.layout.YAxisValue

class YAxisLabelDrawer(context: Context) {

    companion object

    /**
     * Public so AxisLabelView can set its text style.
     */
    val textPaint = TextPainter(context)

    // =================================================================================================================
    // Public APIs of YAxisLabelDrawer
    // =================================================================================================================

    fun drawAxisLabels(
        canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper, yAxisValues: List<YAxisValue>,
    ) {
        // filter values to be drawn
        val values = yAxisValues.filter { it.isDrawLabel }
        val padding = 8f
        // Adjust text size with the height of label section.
        textPaint.adjustYAxisTextSizeByDimension(
            layoutModel.yAxisWidth, (layoutModel.yAxisHeight / values.size.coerceAtLeast(1)) * 0.7f, values,
        )
        values.forEach { yAxisValue ->
            val (value, yText) = yAxisValue
            // y labels
            textPaint.getTextRect(yText).run {
                // Among the label positions, the x-axis always has the same position.
                val offX = if (layoutModel.chartLayoutConfig.isUseRightTextAlign) {
                    layoutModel.yAxisEnd - (this.halfWidth + padding)
                } else {
                    layoutModel.yAxisStart + (this.halfWidth + padding)
                }
                // The value's pixel row is passed to getDrawCoordinate as the text bottom.
                val bottom = mappers.yMapper.toPixel(value)
                val drawCoordinate = this.getDrawCoordinate(offX, bottom)
                val point = run calculatePoint@{
                    drawCoordinate.run {
                        val contentModel = layoutModel.chartContentModel
                        val top = contentModel.top
                        val bottomOffset = contentModel.bottom
                        // The baseline stays at least one text height plus padding below the
                        // content top, and at most padding above the content bottom; the lower
                        // bound wins if both apply.
                        val yOff = y.coerceAtLeast(top + height + padding)
                            // Text top
                            .let { if ((it + padding) > bottomOffset) bottomOffset - padding else it }
                        return@calculatePoint yOff
                    }
                }
                // The background spans from the text top minus padding to the baseline plus
                // padding, and its width is the text width plus padding on both sides, anchored to
                // the same axis edge.
                val backCoord = point - height - padding
                textPaint.drawBackground(
                    canvas, RectF(
                        if (layoutModel.chartLayoutConfig.isUseRightTextAlign) layoutModel.yAxisEnd - width - padding * 2 else layoutModel.yAxisStart,
                        backCoord,
                        if (layoutModel.chartLayoutConfig.isUseRightTextAlign) layoutModel.yAxisEnd else layoutModel.yAxisStart + width + padding * 2,
                        point + padding
                    )
                )
                // Only the y position is clamped; x comes straight from drawCoordinate.
                textPaint.drawText(canvas, drawCoordinate.x, point, yText)
            }
        }
    }
}
