/*
 * Draws the DMI sub-chart. config first computes the vertical value range from the +DI, -DI and
 * ADX lines, plus ADXR when enabled. draw then paints each line in its style color inside the
 * chart clip. One stroke Paint is shared by all lines and recolored before each line is drawn.
 * Nothing is drawn when no DMI style is configured.
 */
package indicator.dmi

import android.content.Context
import android.graphics.Canvas
import app.chart.option.Indicator
import app.chart.tiformat.DMITiData
import app.highlight.AxisMapper
import app.highlight.ChartMapper
import app.highlight.ChartShapes
import app.highlight.DoubleValueRange
import app.highlight.PaintFactory
import app.highlight.RangeCalculator
import app.model.AdxrState
import chart.BaseTiDrawer
import chart.TiDataWrapper
import chart.data.LayoutModel
import chart.style.DmiStyle

class DmiRenderer(
    context: Context,
    state: AdxrState
) : BaseTiDrawer<AdxrState, Indicator, DMITiData>(context, state) {

    override val dataWrapper = TiDataWrapper(DMITiData())

    override val drawerData: DMITiData
        get() = dataWrapper.data

    private val paint = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context)

    /**
     * ADXR is left out of the range while it is hidden, so a hidden line cannot stretch the axis.
     */
    override fun config(xMapper: AxisMapper): DoubleValueRange {
        val range = RangeCalculator.calculateTiDataRange(
            xMapper = xMapper,
            data = listOfNotNull(
                drawerData.positiveDiLine,
                drawerData.negativeDiLine,
                drawerData.adxLine,
                if (state.isShowADXR) drawerData.adxrLine else null
            )
        )

        // The minimum is pinned at 0.0 and only the computed maximum is kept. For example, lines
        // peaking at 42 give the range 0.0 to 42.0.
        return DoubleValueRange(0.0, range.maxValue.toDouble())
    }

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        chartStyle
            ?.technicalIndicatorStyle
            ?.subChartTiStyle
            ?.dmi
            ?.also { style ->
                clipChart(canvas, layoutModel) {
                    // draw lines
                    drawLines(style, canvas, mappers)
                }
            }
    }

    private fun drawLines(style: DmiStyle, canvas: Canvas, mappers: ChartMapper) {
        drawerData.lines.filterNotNull().forEach { line ->
            // ADXR is only drawn when enabled; unknown keys are skipped
            val color = when (line.lineKey as? Indicator) {
                Indicator.IndicatorArea -> style.positiveColor
                Indicator.IndicatorDot -> style.negativeColor
                Indicator.IndicatorLine -> style.adxLineColor
                Indicator.IndicatorBar -> if (state.isShowADXR) style.adxrLineColor else null
                null -> null
            }
            if (color != null) {
                ChartShapes.drawLineShape(
                    canvas = canvas,
                    mappers = mappers,
                    values = line.dataList.map { it.value },
                    linePaint = paint.apply {
                        this.color = color
                    }
                )
            }
        }
    }
}
