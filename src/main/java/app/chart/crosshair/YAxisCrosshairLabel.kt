/*
 * Draws horizontal crosshair lines and their value labels in the Y-axis column. The class accepts
 * a list of values, so several crosshair prices can show at once, and NaN entries are skipped.
 * `drawYLabel` formats one value, fits its text to the axis width, and places it left- or
 * right-aligned. It clamps the label vertically inside the chart content area and paints a
 * background before the text. `setChartStyle` replaces the text style and line paint that the draw
 * methods read.
 */
package app.chart.crosshair

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import app.chart.drawer.drawHorizontalLine
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory.PaintBuilder
import app.chart.label.TextPainter
import chart.layout.ChartLayoutController
import chart.style.CrossValueStyle
import chart.style.LineStyle

class YAxisCrosshairLabel(private val context: Context) {
    private val textHelper = TextPainter(context)

    private var paint: Paint =
        PaintBuilder.build(context) {
            applyDefaultStyle()
        }

    fun drawYLabel(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        y: Double,
        onFormatValue: (Double) -> String,
    ) {
        if (y.isNaN()) return
        if (!layoutModel.chartLayoutConfig.isShowYAxis) return

        val label = onFormatValue(y)
        // Despite its name, this is the padding in pixels used both horizontally and vertically
        // around the label.
        val textHeight = 8f
        // Leaves 8 px of axis width free for padding.
        val textWidth =
            layoutModel.yAxisWidth - textHeight
        val textRect =
            textHelper.adjustTextSizeByWidth(
                textWidth,
                listOf(label),
            ) ?: return

        val halfWidth = textRect.halfWidth
        // X is the text's center. It sits 8 px in from the axis end for right alignment, or 8 px
        // in from the axis start otherwise.
        val x =
            if (layoutModel.chartLayoutConfig.isUseRightTextAlign) {
                layoutModel.yAxisEnd - halfWidth - textHeight
            } else {
                layoutModel.yAxisStart + halfWidth + textHeight
            }

        val point = textRect.getDrawCoordinate(x, mappers.yMapper.toPixel(y))

        // Keep the label inside the chart content area vertically
        val bottom = layoutModel.chartContentModel
        // Y is the text's bottom edge. It is first pushed down so the text plus padding clears the
        // content top. If the bottom padding would then pass the content bottom, it snaps to
        // bottom minus 8. For example, with top 0, bottom 500 and text height 20, a Y of 10
        // becomes 28, and a Y of 495 gives 503, which exceeds 500, so it becomes 492.
        val middleY =
            point.y.coerceAtLeast(
                bottom.top + textRect.height + textHeight,
            ).takeIf {
                it + textHeight <= bottom.bottom
            } ?: (bottom.bottom - textHeight)

        // The background spans the full axis width, with 8 px of padding above and below the text.
        textHelper.drawBackground(
            canvas,
            RectF(
                layoutModel.yAxisStart,
                middleY - textRect.height - textHeight,
                layoutModel.yAxisEnd,
                middleY + textHeight,
            ),
        )

        textHelper.drawText(
            canvas,
            point.x,
            middleY,
            label,
        )
    }

    fun drawLabel(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        yList: List<Double>,
        onFormatValue: (Double) -> String,
    ) {
        // NaN values, such as the magnet's no-value result, are dropped before drawing. Each
        // remaining value gets its own label.
        yList
            .filterNot {
                it.isNaN()
            }.forEach {
                drawYLabel(
                    canvas,
                    layoutModel,
                    mappers,
                    it,
                    onFormatValue,
                )
            }
    }

    fun drawLine(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        yList: List<Double>,
    ) {
        // Draws one full-width line per non-NaN value, all with the same paint.
        yList
            .filterNot {
                it.isNaN()
            }.forEach {
                canvas.drawHorizontalLine(
                    mappers.yMapper.toPixel(it),
                    layoutModel,
                    paint,
                )
            }
    }

    /**
     * Passes a null text style on to the text painter. It keeps the previous paint unless a line
     * style is given, so the paint never resets to red.
     */
    fun setChartStyle(chartStyle: CrossValueStyle?) {
        textHelper.setTextStyle(chartStyle?.textStyle)
        chartStyle?.lineStyle?.let {
            paint =
                PaintBuilder.build(context) {
                    applyLineStyle(
                        lineStyle = it,
                    )
                }
        }
    }

    companion object {
        private fun PaintBuilder.applyDefaultStyle() {
            setColor(
                Color.RED,
            )
        }

        private fun PaintBuilder.applyLineStyle(lineStyle: LineStyle) {
            setColor(
                lineStyle.color,
            )
            setPathEffect(
                lineStyle.effect,
            )
            setStrokeWidth(
                lineStyle.lineWidth,
            )
        }
    }
}
