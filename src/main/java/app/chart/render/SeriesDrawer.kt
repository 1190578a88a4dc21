/*
 * Draws the main price series as candle sticks, bars, a line or a gradient-filled area from a list
 * of `OriginalChartValues`. The `shape` field selects both the value range that `config` reports
 * and the drawing call in `draw`, so the two agree. Candle and bar shapes compute their range over
 * the full values, while line and area use only each item's close. Colors and paints start with
 * fixed defaults and are replaced from the main chart style when one is applied.
 */
package app.chart.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import app.chart.style.ChartStyle
import app.highlight.AxisMapper
import app.highlight.ChartMapper
import app.highlight.ChartShapes
import app.highlight.DoubleValueRange
import app.highlight.PaintFactory
import app.highlight.RangeCalculator
import chart.data.LayoutModel
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Shape

class SeriesDrawer(private val context: Context) :
    ContextChartRenderer<List<OriginalChartValues>>(context) {
    /**
     * Both `config` and `draw` read this, so changing it alters the range as well as the drawing.
     */
    var shape: Shape = Shape.CANDLE_STICK
    override var drawerData: List<OriginalChartValues> = ArrayList()

    /**
     * Passed as the candle width and used as the stroke width of the default line paint.
     */
    private val candleWidth = 1F

    private var candleUpColor: Int = Color.BLUE
    private var candleDownColor: Int = Color.RED
    private var barUpColor: Int = Color.BLUE
    private var barDownColor: Int = Color.RED
    private var linePaint = PaintFactory.StrokePaintBuilder.build(context) {
        color = Color.WHITE
        strokeWidth = candleWidth
    }
    private var areaBorderPaint: Paint? = null
    private var areaGradient: GradientDrawable? = null

    /**
     * Computes the range from `drawerData` together with the x mapper. Candle and bar shapes pass
     * the whole values, and line and area pass only the close of each item.
     */
    override fun config(xMapper: AxisMapper): DoubleValueRange {
        return when (shape) {
            Shape.CANDLE_STICK, Shape.BAR -> RangeCalculator.calculateOriginalChartValueRange(
                xMapper,
                drawerData
            )

            Shape.LINE,
            Shape.AREA -> {
                RangeCalculator.calculateNumberRange(xMapper, drawerData.map { it.close })
            }
        }
    }

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        clipChart(canvas, layoutModel) {
            when (shape) {
                Shape.CANDLE_STICK -> ChartShapes.drawCandleStickShape(
                    context,
                    canvas,
                    mappers,
                    drawerData.toList(),
                    candleWidth,
                    candleUpColor,
                    candleDownColor
                )

                Shape.BAR -> ChartShapes.drawBarShape(
                    context,
                    canvas,
                    mappers,
                    drawerData.toList(),
                    barUpColor,
                    barDownColor
                )

                Shape.LINE -> ChartShapes.drawLineShape(
                    canvas,
                    mappers,
                    drawerData.map { it.close },
                    linePaint
                )

                // The area fill reuses the line paint's color, takes an optional border paint that
                // may be null, and uses the gradient. The gradient's bounds are reset from the
                // mappers on every draw so the fill follows the current layout.
                Shape.AREA -> {
                    ChartShapes.drawGradientAreaShape(
                        context,
                        canvas,
                        mappers,
                        drawerData.map { it.close },
                        linePaint.color,
                        areaBorderPaint,
                        areaGradient?.apply {
                            bounds = mappers.createBounds()
                        }
                    )
                }
            }

        }
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        // Without a main chart style, all colors and paints keep their current values.
        chartStyle.mainChartStyle?.let { style ->
            candleUpColor = style.candleUpColor
            candleDownColor = style.candleDownColor
            barUpColor = style.barUpColor
            barDownColor = style.barDownColor
            // A new line paint replaces the default white one, taking color, dash effect and width
            // from `lineColor`.
            linePaint = PaintFactory.StrokePaintBuilder
                .build(context) {
                    color = style.lineColor.color
                    pathEffect = style.lineColor.effect
                    strokeWidth = style.lineColor.lineWidth
                }
            // When there is no area border color, the border paint becomes null.
            areaBorderPaint = style.areaBorderColor?.let {
                PaintFactory.StrokePaintBuilder
                    .build(context) {
                        color = it.color
                        pathEffect = it.effect
                        strokeWidth = it.lineWidth
                    }
            }
            // The gradient is rebuilt from `areaColor` each time a style is applied; its bounds
            // are only set later, in `draw`.
            areaGradient = ChartShapes.createGradientDrawable(style.areaColor)
        }
    }
}
