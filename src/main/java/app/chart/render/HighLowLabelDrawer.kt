/*
 * Marks the highest and lowest visible values on the chart with a dot and a formatted label. When
 * drawHighLowValues is on and chart data is present, draw asks RangeCalculator for an (index,
 * value) pair for the max and the min. It then routes each pair through drawHighLabel or
 * drawLowLabel into drawValueLabel, which styles, positions and clamps the label inside the
 * content area. calculateLabelHeight lets layout code reserve vertical room for these labels
 * before drawing.
 */
package app.chart.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import app.highlight.ChartMapper
import app.highlight.ChartShapes
import app.highlight.PaintFactory
import app.highlight.RangeCalculator
import app.highlight.TextPainter
import chart.data.LayoutModel
import chart.data2.ChartDataContainer
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.tools.TextRect
import java.text.DecimalFormat

/**
 * Draw the highest and lowest value labels.
 */
class HighLowLabelDrawer(private val context: Context) :
        ChartDrawer(context) {
    companion object {
        /**
         * DecimalFormat pattern with grouping and three decimals, used until numberFormat is
         * replaced.
         */
        private const val DEFAULT_PATTERN = "#,##0.000"
    }

    var shape: Shape = Shape.CANDLE_STICK
    var chartData: ChartDataContainer? = null
    var drawHighLowValues: Boolean = false
    var numberFormat: String = DEFAULT_PATTERN

    private val textPaint = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context)
    private val labelText: TextPainter = TextPainter(context, Color.GREEN)

    override fun draw(
            canvas: Canvas,
            layoutModel: LayoutModel,
            mappers: ChartMapper
    ) {
        if (!drawHighLowValues) return
        val chartValues = chartData?.defaultChartData?.filteredChartData?.chartDataMap?.values?.toList() ?: return
        clipChart(canvas, layoutModel) {
            // Whether the shape is AREA or LINE is passed to RangeCalculator, which picks the
            // extreme points differently for those shapes.
            val isLineShape = shape == Shape.AREA || shape == Shape.LINE
            val starPointRadiusInPx = ChartShapes.toDP(3f, context)
            val maxIndex = RangeCalculator.findOriginalChartValueWithMaxValue(mappers.xMapper, chartValues, isLineShape)
            if (null != maxIndex)
                drawHighLabel(
                        canvas,
                        layoutModel,
                        mappers,
                        maxIndex.first.toDouble(),
                        maxIndex.second,
                        starPointRadiusInPx
                )
            val minIndex = RangeCalculator.findOriginalChartValueWithMinValue(mappers.xMapper, chartValues, isLineShape)
            if (null != minIndex)
                drawLowLabel(
                        canvas,
                        layoutModel,
                        mappers,
                        minIndex.first.toDouble(),
                        minIndex.second,
                        starPointRadiusInPx
                )
        }
    }

    /**
     * Calculate the label height in chart,
     * if the high and low values are not drawn,
     * return 0.
     */
    fun calculateLabelHeight(maxHeight: Float): Float {
        if (!drawHighLowValues) return 0.0f
        // Formats 0.0 with the current pattern to get a sample string whose height stands for any
        // label.
        val formattedValue = DecimalFormat(numberFormat).format(0.0)
        val rect: TextRect? = labelText.adjustTextSizeByHeight(maxHeight, listOf(formattedValue))
        // Falls back to the painter's unscaled text size when adjustTextSizeByHeight returns null.
        val textSize: TextRect = rect ?: labelText.getTextRect(formattedValue)
        return textSize.height
    }

    fun drawHighLabel(
            canvas: Canvas,
            layoutModel: LayoutModel,
            mappers: ChartMapper,
            index: Double,
            value: Double,
            radius: Float
    ) {
        drawValueLabel(canvas, layoutModel, mappers, index, value, radius, true)
    }

    fun drawLowLabel(
        canvas: Canvas,
        layoutModel: LayoutModel,
        mappers: ChartMapper,
        index: Double,
        value: Double,
        radius: Float
    ) {
        drawValueLabel(canvas, layoutModel, mappers, index, value, radius, false)
    }

    private fun drawValueLabel(
            canvas: Canvas,
            layoutModel: LayoutModel,
            mappers: ChartMapper,
            value: Double,
            chartValue: Double,
            starPointRadiusInPx: Float,
            highValue: Boolean
    ) {
        // Works on a copy so the high or low text style does not stick to the shared labelText.
        val labelText = labelText.copy().apply {
            setTextStyle(
                if (highValue) chartStyle?.baseStyle?.highLowIndicatorStyle?.highValueTextStyle
                else chartStyle?.baseStyle?.highLowIndicatorStyle?.lowValueTextStyle
            )
        }
        // A copied Paint, so the indicator color never changes textPaint itself.
        val valueTextPaint: Paint = Paint(textPaint).apply {
            chartStyle?.baseStyle?.highLowIndicatorStyle?.let {
                color = if (highValue) it.highValueIndicatorColor else it.lowValueIndicatorColor
            }
        }
        val formattedValue = DecimalFormat(numberFormat).format(chartValue)
        val textRect: TextRect = labelText.getTextRect(formattedValue)
        val pixelX: Float = mappers.xMapper.toPixel(value)
        val pixelY: Float = mappers.yMapper.toPixel(chartValue)
        val coordinate: PointF = textRect.getDrawCoordinate(pixelX, pixelY)
        // The label starts to the right of the point. If its right edge would pass the content
        // area's right side, it is pulled left but never past the mirror position left of the
        // point. Example: right 500, halfWidth 40, radius 6, coordinate.x 480 gives 526, which
        // fails because 566 > 500, so drawX = max(454, 434) = 454.
        var drawX: Float = coordinate.x + textRect.halfWidth + starPointRadiusInPx
        if (drawX + textRect.halfWidth > layoutModel.chartContentModel.right) {
            drawX = (layoutModel.chartContentModel.right - textRect.halfWidth - starPointRadiusInPx).coerceAtLeast(
                    coordinate.x - textRect.halfWidth - starPointRadiusInPx
            )
        }
        val toChartPHeight = 5.0f
        // A high label moves up by one text height and a low label moves down, so neither covers
        // its point.
        var drawY: Float = coordinate.y + if (highValue) -textRect.height else textRect.height
        // if draw value label out of top, then label y on contentRect#top + textHeight
        drawY = drawY.coerceAtLeast(layoutModel.chartContentModel.top + textRect.height)
        // After the top clamp, the label is also kept from going below the content area's bottom.
        if (drawY > layoutModel.chartContentModel.bottom) {
            drawY = layoutModel.chartContentModel.bottom
        }
        // A final nudge of 5 minus the dot radius, downward for high labels and upward for low
        // ones. With a 6 px radius, a high label therefore moves 1 px up.
        drawY += if (highValue) toChartPHeight - starPointRadiusInPx else -(toChartPHeight - starPointRadiusInPx)
        // The dot goes first and the background before the text, so the text is painted on top.
        canvas.drawCircle(pixelX, pixelY, starPointRadiusInPx, valueTextPaint)
        labelText.drawBackground(canvas, drawX, drawY, textRect, 8f)
        labelText.drawText(canvas, drawX, drawY, formattedValue)
    }
}
