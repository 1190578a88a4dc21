/*
 * Draws the main series as candlesticks, bars, a line or a gradient area, chosen by the shape
 * property. config reports a value range that follows the same choice. Candle and bar ranges come
 * from the whole values, while line and area ranges come from close prices only. Applying a style
 * replaces the colors, the line paint, the area border paint and the gradient, which drawShape
 * passes to ChartShapes.
 */
package app.chart.drawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.AxisMapper
import app.chart.label.PaintFactory
import app.chart.label.RangeCalculator
import app.chart.label.ValueRange
import chart.layout.ChartLayoutController
import chart.style.LineStyle
import chart.style.MainChartStyle
import app.chart.style.ChartStyle
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Shape

class ShapeChartDrawer(private val context: Context): BaseChartDrawer<List<OriginalChartValues>>(context) {
    /**
     * Starts empty, so config and draw work on no values until data is assigned.
     */
    override var drawerData: List<OriginalChartValues> = mutableListOf()
    /**
     * Used as the candle stroke width and as the default line paint's width.
     */
    private val lineWidth = 1f
    private var candleUpColor = Color.BLUE
    private var candleDownColor = Color.RED
    private var barUpColor = Color.BLUE
    private var barDownColor = Color.RED
    /**
     * Despite its name this holds a Paint. The area shape reads only its color as the solid color.
     */
    private var lineColor = PaintFactory.PaintBuilder.build(context) {
        color = Color.WHITE
        strokeWidth = lineWidth
    }
    /**
     * Both stay null until a style provides them, and are then passed to the area drawer as they
     * are.
     */
    private var areaGradient: GradientDrawable? = null
    private var borderPaint: Paint? = null

    var shape: Shape = Shape.CANDLE_STICK

    /**
     * This `when` and the one in drawShape cover the same four shapes. A new shape needs a branch
     * in both.
     */
    override fun config(xMapper: AxisMapper): ValueRange =
        when (shape) {
            Shape.CANDLE_STICK, Shape.BAR ->  {
                RangeCalculator.calculateOriginalChartValueRange(xMapper, drawerData)
            }
            Shape.LINE, Shape.AREA -> {
                val mapping = drawerData.map { it.close }
                RangeCalculator.calculateNumberRange(xMapper, mapping)
            }
        }

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        clipChart(canvas, layoutModel) {
            drawShape(canvas, mappers)
        }
    }

    private fun drawShape(canvas: Canvas, mappers: ChartMapper) {
        when(shape) {
            Shape.CANDLE_STICK -> {
                // toList passes a snapshot, so later edits to drawerData do not change the list
                // being drawn.
                ChartShapes.drawCandleStickShape(
                    context, canvas, mappers, drawerData.toList(),
                    lineWidth,
                    candleUpColor, candleDownColor
                )
            }
            Shape.BAR -> {
                ChartShapes.drawBarShape(
                    context, canvas, mappers, drawerData.toList(),
                    barUpColor, barDownColor
                )
            }
            Shape.LINE -> {
                ChartShapes.drawLineShape(canvas, mappers,
                    drawerData.map { it.close }, lineColor)
            }
            Shape.AREA -> {
                val data = drawerData.map { it.close }
                val solidColor = lineColor.color
                // The shared gradient's bounds are reset from the mappers on every draw, so it
                // tracks the current viewport.
                val gradient = areaGradient?.apply { bounds = mappers.createBounds() }
                ChartShapes.drawGradientAreaShape(context, canvas, mappers, data, solidColor, borderPaint, gradient)
            }
        }
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        // Without a main chart style, every color and paint keeps its previous value.
        chartStyle.mainChartStyle?.let { chartSyle->
            candleUpColor = chartSyle.candleUpColor
            candleDownColor = chartSyle.candleDownColor
            barUpColor = chartSyle.barUpColor
            barDownColor = chartSyle.barDownColor
            // This replaces the default white paint, so its 1f stroke width no longer applies.
            lineColor = PaintFactory.PaintBuilder.build(context) { applyLineStyle(chartSyle) }
            // The border paint is null when the style has no area border color.
            borderPaint = chartSyle.areaBorderColor?.let { PaintFactory.PaintBuilder.build(context) { applyBorderStyle(it) } }
            // The gradient is rebuilt from areaColor on every style change.
            areaGradient = ChartShapes.createGradientDrawable(chartSyle.areaColor)
        }
    }

    private fun PaintFactory.PaintBuilder.applyLineStyle(chartSyle: MainChartStyle) {
        color = chartSyle.lineColor.color
        pathEffect = chartSyle.lineColor.effect
        strokeWidth = chartSyle.lineColor.lineWidth
    }

    private fun PaintFactory.PaintBuilder.applyBorderStyle(style: LineStyle) {
        color = style.color
        pathEffect = style.effect
        strokeWidth = style.lineWidth
    }
}
