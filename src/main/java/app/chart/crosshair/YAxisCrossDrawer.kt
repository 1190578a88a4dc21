/*
 * Draws the horizontal crosshair lines across the chart and the value labels in the Y-axis strip
 * for a list of Y values. NaN values are dropped before drawing. setChartStyle swaps the text
 * style and the line paint, and later draw calls use them. The line paint is red until a style
 * with a line style is set.
 */
package app.chart.crosshair

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import app.chart.drawer.drawHorizontalLine
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import app.chart.label.TextPainter
import chart.layout.ChartLayoutController
import chart.style.CrossValueStyle

class YAxisCrossDrawer(private val context: Context) {

    private var paint = PaintFactory.PaintBuilder.build(context) {
        color = Color.RED
    }

    private val textDrawer = TextPainter(context)

    /**
     * The label is anchored at half its width plus padding inside the axis edge. It is then
     * clamped vertically to stay inside the chart content area.
     */
    private fun drawYValueLabel(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        y: Double,
        onFormatValue: (Double) -> String,
    ) {
        if (y.isNaN() || !layoutModel.chartLayoutConfig.isShowYAxis) return
        val valueText = onFormatValue(y)
        // The text is sized to fit the axis width less the padding. A null result means it cannot
        // be fitted, and then no label is drawn.
        val textRect = textDrawer.adjustTextSizeByWidth(
            layoutModel.yAxisWidth - TEXT_PADDING,
            listOf(valueText)
        ) ?: return

        val minValue = if (layoutModel.chartLayoutConfig.isUseRightTextAlign) {
            layoutModel.yAxisEnd - textRect.halfWidth - TEXT_PADDING
        } else {
            layoutModel.yAxisStart + textRect.halfWidth + TEXT_PADDING
        }
        val drawCoordinate = textRect.getDrawCoordinate(minValue, mappers.yMapper.toPixel(y))
        // The baseline is kept at least one text height plus padding below the top. For example,
        // with top 0 and height 20 the lowest baseline value is 28.
        var adjustY = layoutModel.chartContentModel.run {
            drawCoordinate.y.coerceAtLeast(top + textRect.height + TEXT_PADDING)
        }
        // Near the bottom the baseline is pulled up. For example, with bottom 500 a baseline of
        // 495 gives 503 > 500, so it becomes 492.
        adjustY = if (adjustY + TEXT_PADDING > layoutModel.chartContentModel.bottom) {
            layoutModel.chartContentModel.bottom - TEXT_PADDING
        } else {
            adjustY
        }

        // The background fills the full axis width, from padding above the text top to padding
        // below the baseline.
        textDrawer.drawBackground(
            canvas, RectF(
                layoutModel.yAxisStart,
                adjustY - textRect.height - TEXT_PADDING,
                layoutModel.yAxisEnd,
                adjustY + TEXT_PADDING
            )
        )
        textDrawer.drawText(canvas, drawCoordinate.x, adjustY, valueText)
    }

    fun drawLabel(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        yList: List<Double>,
        onFormatValue: (Double) -> String,
    ) {
        yList.filterNot { it.isNaN() }.forEach { y ->
            drawYValueLabel(canvas, layoutModel, mappers, y, onFormatValue)
        }
    }

    fun drawLine(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        yList: List<Double>,
    ) {
        yList.filterNot { it.isNaN() }.forEach { y ->
            canvas.drawHorizontalLine(mappers.yMapper.toPixel(y), layoutModel, paint)
        }
    }

    /**
     * A null style still resets the text style to null. The line paint is replaced only when a
     * line style is given, otherwise the previous paint stays.
     */
    fun setChartStyle(style: CrossValueStyle?) {
        textDrawer.setTextStyle(style?.textStyle)
        style?.lineStyle?.let {
            paint = PaintFactory.PaintBuilder.build(context) {
                color = it.color
                pathEffect = it.effect
                strokeWidth = it.lineWidth
            }
        }
    }

    companion object {
        private const val TEXT_PADDING = 8f
    }

}
