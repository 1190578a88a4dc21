/*
 * Marks the highest and lowest points of the filtered chart data with a dot and a formatted value
 * label. draw returns early unless drawHighLowValues is set and chart data is present. It then
 * clips to the content rect and hands off to drawExtremes, which finds the max and min points
 * through RangeCalculator and sends each one to drawValueLabel through drawHighValue or
 * drawLowValue. calculateLabelHeight reports the text height of a formatted label, or 0 when
 * labels are off.
 */
package app.chart.drawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import app.chart.label.RangeCalculator
import app.chart.label.TextPainter
import app.chart.label.ChartShapes.toDP
import chart.data2.ChartDataContainer
import chart.layout.ChartLayoutController
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Shape
import java.text.DecimalFormat

class HighLowLabelRenderer(private val context: Context) : BaseChartRenderer(context) {

    /**
     * Source of the points; null makes draw a no-op.
     */
    var chartData: ChartDataContainer? = null
    var drawHighLowValues: Boolean = false
    /**
     * LINE and AREA make drawExtremes pass useYValue true; any other shape passes false.
     */
    var shape: Shape = Shape.CANDLE_STICK
    /**
     * DecimalFormat pattern for every label; the default turns 1234.5 into 1,234.500.
     */
    var numberFormat: String = "#,##0.000"

    // 圓點
    private val labelPaint: Paint = PaintFactory.PaintBuilder.build(context)
    /**
     * drawValueLabel applies the per-label text style to textDrawer.copy() rather than to this
     * field.
     */
    private val textDrawer = TextPainter(context, Color.GREEN)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // 最高最低數值
        if (!drawHighLowValues)
            return

        // A null at any step of the chain from chartData to chartDataMap ends drawing; the points
        // are taken in the map's value order.
        val dataList: List<OriginalChartValues> = chartData
            ?.getDefaultChartData()?.filteredChartData?.chartDataMap?.values?.toList() ?: return

        clipChart(canvas, layoutModel) {
            // Inside the lambda, this is the renderer, passed explicitly because drawExtremes
            // lives in the companion.
            drawExtremes(this, mappers, dataList, canvas, layoutModel)
        }
    }

    /**
     * 取得最高最低數值在圖表上的高度
     *
     * @param maxHeight    未減去上下間隔前圖表的高度
     *
     * @return  [Float]普通繪圖中數值部分的高度
     */
    fun calculateLabelHeight(maxHeight: Float): Float {
        return if (drawHighLowValues)
            // Uses the formatted 0.0 (0.000 with the default pattern) as a sample.
            // adjustTextSizeByHeight fits it to maxHeight, and when that returns null, the height
            // from getTextRect is used instead.
            textDrawer.adjustTextSizeByHeight(maxHeight, listOf(DecimalFormat(numberFormat).format(0.0)))?.height
                ?: textDrawer.getTextRect(DecimalFormat(numberFormat).format(0.0)).height
        else
            0f
    }

    private fun drawHighValue(
        canvas: Canvas,
        layoutController: ChartLayoutController,
        xyMapper: ChartMapper,
        xWithHigh: Double,
        yWithHigh: Double,
        cornerCircle: Float
    ) {
        drawValueLabel(
            canvas, layoutController, xyMapper,
            index = xWithHigh,
            value = yWithHigh,
            cornerCircle = cornerCircle,
            isHighValue = true
        )
    }

    private fun drawLowValue(
        canvas: Canvas,
        layoutController: ChartLayoutController,
        xyMapper: ChartMapper,
        xWithLow: Double,
        yWithLow: Double,
        cornerCircle: Float
    ) {
        drawValueLabel(
            canvas, layoutController, xyMapper,
            index = xWithLow,
            value = yWithLow,
            cornerCircle = cornerCircle,
            isHighValue = false
        )
    }

    private fun drawValueLabel(
        canvas: Canvas,
        layoutController: ChartLayoutController,
        xyMapper: ChartMapper,
        index: Double,
        value: Double,
        cornerCircle: Float,
        isHighValue: Boolean = true
    ) {
        val textResizedPainter = textDrawer.copy()
        // A null chartStyle or a missing highLowIndicatorStyle passes null to setTextStyle.
        textResizedPainter.setTextStyle(if (isHighValue) chartStyle?.baseStyle?.highLowIndicatorStyle?.highValueTextStyle else chartStyle?.baseStyle?.highLowIndicatorStyle?.lowValueTextStyle)

        // Paint(this.labelPaint) copies the base paint, so the high or low colour set here stays
        // off the field; with no indicator style, the base colour is kept.
        val labelPaint = Paint(this.labelPaint).apply {
            chartStyle?.baseStyle?.highLowIndicatorStyle?.let { style -> color = if (isHighValue) style.highValueIndicatorColor else style.lowValueIndicatorColor }
        }

        val text = DecimalFormat(numberFormat).format(value)
        val textRect = textResizedPainter.getTextRect(text)

        // 圓點要畫在 (index, value)
        val x = xyMapper.xMapper.toPixel(index)
        val y = xyMapper.yMapper.toPixel(value)
        val textCenter = textRect.getDrawCoordinate(x, y)

        // Shifts the label centre right by half the text width plus the dot radius; for example,
        // centre 100, width 40 and radius 6 give 126.
        var textX = textCenter.x + textRect.halfWidth + cornerCircle

        // 靠邊就貼邊
        if (textX + textRect.halfWidth > layoutController.chartContentModel.right) {
            // Near the right edge, the label is pulled back to end at right minus the radius, but
            // no further left than the matching spot on the dot's left. For example, with right
            // 500, centre 480, half width 20 and radius 6, the result is max(474, 454) = 474.
            textX = (layoutController.chartContentModel.right - textRect.halfWidth - cornerCircle).coerceAtLeast(textCenter.x - textRect.halfWidth - cornerCircle)
        }

        val chartContentModel = layoutController.chartContentModel
        // High labels move up one text height and low labels move down one.
        val rawY = textCenter.y + (if (isHighValue) -textRect.height else textRect.height)
        // Keeps the label at least one text height below the content top.
        val topY = rawY.coerceAtLeast(chartContentModel.top + textRect.height)
        // A y past the bottom is set to the bottom. High labels then shift by 5 minus the radius
        // and low labels by the opposite amount, so radius 6 gives -1 for high and +1 for low.
        val textY = (topY
            .takeIf { it <= chartContentModel.bottom } ?: chartContentModel.bottom) + (if (isHighValue) 5f - cornerCircle else -(5f - cornerCircle))

        // The dot is drawn first, so the label background and text paint over it where they
        // overlap.
        canvas.drawCircle(x, y, cornerCircle, labelPaint)
        textResizedPainter.drawBackground(canvas, textX, textY, textRect, 8f)
        textResizedPainter.drawText(canvas, textX, textY, text)
    }

    companion object {

        private fun drawExtremes(
            highLowLabelRenderer: HighLowLabelRenderer,
            xyMapper: ChartMapper,
            dataForCalculate: List<OriginalChartValues>,
            canvas: Canvas,
            layoutController: ChartLayoutController
        ) {
            val useYValue = when (highLowLabelRenderer.shape) {
                Shape.LINE, Shape.AREA -> true
                else -> false
            }
            // Dot radius shared by both labels, from 3f.toDP with the renderer's context.
            val cornerCircle = 3f.toDP(highLowLabelRenderer.context)

            // 最高
            RangeCalculator.findOriginalChartValueWithMaxValue(xyMapper.xMapper, dataForCalculate, useYValue)
                ?.run {
                    // In the pair returned by RangeCalculator, first becomes the x index and
                    // second the value; a null pair draws no label.
                    highLowLabelRenderer.drawHighValue(
                        canvas, layoutController, xyMapper, xWithHigh = this.first.toDouble(), yWithHigh = this.second, cornerCircle = cornerCircle
                    )
                }

            // 最低
            RangeCalculator.findOriginalChartValueWithMinValue(xyMapper.xMapper, dataForCalculate, useYValue)
                ?.run {
                    // The lowest point's pair is handled the same way.
                    highLowLabelRenderer.drawLowValue(
                        canvas, layoutController, xyMapper, xWithLow = this.first.toDouble(), yWithLow = this.second, cornerCircle = cornerCircle
                    )
                }
        }
    }

}
