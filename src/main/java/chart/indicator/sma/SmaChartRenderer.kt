/*
 * Draws the visible simple-moving-average lines onto the main chart. draw reads the SMA style from
 * chartStyle, then runs drawSmaLines inside the block it passes to clipChart. drawSmaLines walks
 * the lines held in dataWrapper. For each line, the line's key picks both a show flag in state and
 * a style color. The one shared linePaint is recolored for each line before
 * ChartShapes.drawLineShape maps the line's values onto the canvas.
 */
package chart.indicator.sma

import android.content.Context
import android.graphics.Canvas
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.indicator.data.SMATiData
import app.indicator.state.SmaState
import chart.base.LinesDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLineData
import chart.key.SmaLineKey
import chart.layout.ChartLayoutController
import chart.style.SmaStyle

class SmaChartRenderer(context: Context, state: SmaState) :
    LinesDrawer<SmaState, SmaLineKey, SMATiData>(context, state) {

    /**
     * Starts with an empty SMATiData. drawerData reads through this wrapper on every access, so it
     * always returns the data the wrapper currently holds.
     */
    override val dataWrapper: TiDataWrapper<SmaLineKey, SMATiData> = TiDataWrapper(SMATiData())

    override val drawerData: SMATiData
        get() {
            return dataWrapper.data
        }

    // Draws every visible SMA line in its configured color
    private fun drawSmaLines(
        renderer: SmaChartRenderer,
        sma: SmaStyle,
        canvas: Canvas,
        mappers: ChartMapper,
    ) {
        // Null entries in the lines map are dropped before any color lookup.
        renderer.drawerData.lines.values
            .filterNotNull()
            .forEach { line ->
                val color = when (line.lineKey) {
                    SmaLineKey.Line1 -> if (renderer.state.isShowLine1) {
                        sma.movingAverageLineColor1
                    } else {
                        null
                    }

                    SmaLineKey.Line2 -> if (renderer.state.isShowLine2) {
                        sma.movingAverageLineColor2
                    } else {
                        null
                    }

                    SmaLineKey.Line3 -> if (renderer.state.isShowLine3) {
                        sma.movingAverageLineColor3
                    } else {
                        null
                    }

                    SmaLineKey.Line4 -> if (renderer.state.isShowLine4) {
                        sma.movingAverageLineColor4
                    } else {
                        null
                    }

                    else -> null
                }

                // A null color means the line is hidden or unknown, and nothing is drawn for it.
                when (color) {
                    null -> {
                    }

                    else -> {
                        val dataList: List<TiLineData> = line.dataList
                        // Only the numeric values are passed on, in list order.
                        val values: List<Double> = dataList.map { data -> data.value }
                        // The same paint object serves every line. Its color is overwritten right
                        // before each draw, so after the loop it holds the color of the last line
                        // drawn.
                        val linePaint = renderer.linePaint
                        linePaint.color = color
                        ChartShapes.drawLineShape(
                            canvas = canvas,
                            mapper = mappers,
                            data = values,
                            linePaint = linePaint,
                        )
                    }
                }
            }
    }

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // If any level of the style chain is null, nothing is drawn and clipChart is never called.
        chartStyle
            ?.technicalIndicatorStyle
            ?.mainChartTiStyle
            ?.sma
            ?.let { sma ->
                val renderer = this
                clipChart(canvas, layoutModel) {
                    drawSmaLines(renderer, sma, canvas, mappers)
                }
            }
    }

}
