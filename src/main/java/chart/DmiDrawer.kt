/*
 * Draws the DMI indicator lines (+DI, -DI, ADX and, when enabled, ADXR) on a sub-chart. config
 * derives the vertical value range from the same line data that draw later plots. draw looks up
 * each line's color in the chart style and strokes the points with one shared Paint. A line is
 * drawn only if it exists and has a color. Hidden ADXR is left out of both the range and the
 * drawing.
 */
package chart

import android.content.Context
import android.graphics.Canvas
import app.chart.label.AxisMapper
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import app.chart.label.RangeCalculator
import app.chart.label.ValueRange
import app.indicator.data.DmiTiData
import app.indicator.state.DMIState
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.DMILineKey
import chart.layout.ChartLayoutController

class DmiDrawer(context: Context, state: DMIState) : AbstractIndicatorDrawer<DMIState, DMILineKey, DmiTiData>(context, state) {
    override val dataWrapper = TiDataWrapper<DMILineKey, DmiTiData>(DmiTiData())
    private val paint = PaintFactory.PaintBuilder.build(context)

    override val drawerData: DmiTiData
        get() = dataWrapper.data

    override fun config(xMapper: AxisMapper): ValueRange {
        val lines = listOfNotNull(
            drawerData.positiveDiLine,
            drawerData.negativeDiLine,
            drawerData.adxLine,
            if (state.isShowADXR) {
                drawerData.adxrLine
            } else {
                null
            }
        )
        val range = RangeCalculator.calculateTiDataRange(xMapper, lines)
        // The lower bound is always 0 and only the calculated maximum is kept; for example, lines
        // peaking at 42.5 give ValueRange(0.0, 42.5) even if the smallest value is 8.
        return ValueRange(0.0, range.maxValue.toDouble())
    }

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // If any level of the style chain is null, nothing is drawn at all.
        chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.dmi?.let { dmi ->
            clipChart(canvas, layoutModel) {
                drawerData.lines.values.filterNotNull().forEach { line ->
                    val color = when (line.lineKey) {
                        DMILineKey.Adx ->
                            dmi.adxLineColor

                        DMILineKey.Adxr ->
                            if (state.isShowADXR) {
                                dmi.adxrLineColor
                            } else {
                                null
                            }

                        DMILineKey.NegativeDi ->
                            dmi.negativeColor

                        DMILineKey.PositiveDi ->
                            dmi.positiveColor

                        else -> null
                    }
                    // A null color skips the line; this covers hidden ADXR and any key in the else
                    // branch.
                    color?.let { color1 ->
                        val points = line.dataList.map {
                            it.value
                        }
                        // The paint is shared across lines, so its color must be set before every
                        // drawLineShape call.
                        paint.color = color1
                        ChartShapes.drawLineShape(canvas, mappers, points, paint)
                    }
                }
            }
        }
    }
}
