/*
 * Draws the vertical crosshair line and its date label in the X-axis strip. `drawLabel` turns the
 * crosshair X into a data index, formats that point's time, and fits the text to the axis height.
 * It then clamps the label horizontally inside the chart content area and paints a background
 * before the text. `drawLine` maps the same X to pixels and draws a full-height vertical line.
 * `setChartStyle` swaps the text style and line paint, and both draw methods read that state.
 */
package app.chart.crosshair

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import app.chart.drawer.drawVerticalLine
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory.PaintBuilder
import app.chart.label.TextPainter
import chart.layout.ChartLayoutController
import chart.data2.ChartDataContainer
import chart.style.CrossValueStyle
import chart.style.LineStyle

class XAxisCrosshairLabel(
    private val context: Context,
) {
    private val textHelper = TextPainter(context)
    /**
     * Red until `setChartStyle` supplies a line style, and replaced only when one is given.
     */
    private var paint: Paint =
        PaintBuilder.build(context) {
            applyDefaultStyle()
        }

    fun drawLabel(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        data: ChartDataContainer,
        x: Double,
    ) {
        // NaN means no crosshair position, and showing no label is correct then.
        if (x.isNaN()) return
        if (!layoutModel.chartLayoutConfig.isShowXAxis) return

        // Truncates toward zero, so an X of 4.7 reads data point 4. The label shows that point's
        // time, even though `drawLine` uses the unrounded 4.7.
        val toInt = x.toInt()
        // Any missing link, whether no default chart data, no point at the index, or no time, ends
        // drawing with no label.
        val label =
            data.getDefaultChartData()
                ?.filteredChartData
                ?.getData(
                    toInt,
                )?.time
                ?.let {
                    data
                        .formatDate(
                            it,
                        )
                } ?: return

        // Scales the text to fit the axis height. A null result means it cannot fit, and nothing
        // is drawn.
        val textRect =
            textHelper
                .adjustTextSizeByHeight(
                    layoutModel.xAxisHeight,
                    listOf(label),
                )
                ?: return

        // Equal empty space above and below the text inside the axis strip.
        val space = (layoutModel.xAxisHeight - textRect.height) / 2f
        // Adds 10 px of horizontal padding on each side of the text.
        val halfWidthWithSpace = textRect.halfWidth + 10f

        val point =
            textRect.getDrawCoordinate(
                mappers.xMapper.toPixel(
                    toInt,
                ),
                layoutModel.xAxisHeight - textRect.height,
            )

        val areaModel = layoutModel.chartContentModel

        // Keep the label inside the chart content area horizontally
        val rectLeft =
            point.x.coerceAtLeast(
                areaModel.left + halfWidthWithSpace,
            ).let {
                // The right bound is checked after the left bound, so it wins when the area is too
                // narrow for both. For example, with left 0, right 300 and a half-width of 40, an
                // X of 10 becomes 40 and an X of 290 becomes 260.
                if (it + halfWidthWithSpace > areaModel.right) {
                    areaModel.right - halfWidthWithSpace
                } else {
                    it
                }
            }

        // Baseline sits one gap above the layer bottom, never above pixel 0.
        val y = (layoutModel.layerModel.bottom - space).coerceAtLeast(0f)

        // The background runs from the content bottom to the layer bottom, 1 px wider than the
        // padded text on each side.
        textHelper.drawBackground(
            canvas,
            RectF(
                rectLeft - halfWidthWithSpace - 1f,
                areaModel.bottom,
                rectLeft + halfWidthWithSpace + 1f,
                layoutModel.layerModel.bottom,
            ),
        )

        textHelper.drawText(
            canvas,
            rectLeft,
            y,
            label,
        )
    }

    fun drawLine(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        x: Double,
    ) {
        if (x.isNaN()) return

        canvas.drawVerticalLine(
            mappers.xMapper.toPixel(
                x,
            ),
            layoutModel,
            paint,
        )
    }

    /**
     * A null style or a null text style is passed on to the text painter. The paint keeps its
     * current value unless a line style is present.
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
            setColor(Color.RED)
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
