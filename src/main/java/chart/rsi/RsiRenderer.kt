/*
 * Draws the RSI sub-chart: config sets the vertical range from the RSI line, plus the SMA line
 * when it is shown, and widens that range to 0..100. draw clips to the chart, paints the lines,
 * and then paints the 30/70 tunnel with its benchmark lines. Nothing is drawn when the RSI style
 * is missing. The paints are fields reused on every draw, and their colours are set from the style
 * just before each use.
 */
package chart.rsi

import app.indicator.state.RsiState

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import app.indicator.data.RSITiData
import app.chart.label.AxisMapper
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.ValueRange
import app.chart.label.PaintFactory
import app.chart.label.RangeCalculator
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.RsiLineKey
import chart.layout.ChartLayoutController
import chart.style.RsiStyle

/**
 * To show:
 * - RSI line and its SMA line
 * - Benchmark level of 50
 * - Benchmark tunnel of 30~70
 */
class RsiRenderer(context: Context, state: RsiState) :
    AbstractIndicatorDrawer<RsiState, RsiLineKey, RSITiData>(context, state) {

    override val dataWrapper: TiDataWrapper<RsiLineKey, RSITiData> = TiDataWrapper(RSITiData())

    private val linePaint = PaintFactory.PaintBuilder.build(context)
    private val benchmarkPaint = PaintFactory.PaintBuilder.build(context) {
        // Dashes are 15 long with 10-long gaps, starting 10 into the pattern; the 50 benchmark
        // paint uses the same dashes.
        pathEffect = DashPathEffect(floatArrayOf(15f, 10f), 10f)
    }
    private val benchmark50Paint = PaintFactory.PaintBuilder.build(context) {
        pathEffect = DashPathEffect(floatArrayOf(15f, 10f), 10f)
    }
    /**
     * Black is only an initial value; drawTunnel sets benchmarkTunnelColor before each use.
     */
    private val tunnelFillPaint = PaintFactory.createFillPaint(Color.BLACK)

    override val drawerData: RSITiData
        get() = dataWrapper.data


    override fun config(xMapper: AxisMapper): ValueRange {

        // collect all lines
        val lines = listOfNotNull(
            drawerData.rsiLine,
            if (state.isShowSMA) drawerData.smaLine else null,
        )

        // Merging with 0..100 keeps the axis covering the full RSI scale even when the lines span
        // only part of it.
        return RangeCalculator.calculateTiDataRange(xMapper, lines).apply {
            merge(ValueRange(0.0, 100.0))
        }
    }

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper
    ) {
        // Returns before clipping, so nothing is drawn when the style chain is null.
        val rsiStyle = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.rsi ?: return
        clipChart(canvas, layoutModel) {
            drawLines(canvas, mappers, rsiStyle)
            // Drawn after the lines, so the tunnel and benchmark lines paint over them.
            drawTunnel(
                canvas,
                mappers,
                rsiStyle.benchmarkColor,
                rsiStyle.benchmark50Color,
                rsiStyle.benchmarkTunnelColor,
            )
        }
    }

    private fun drawTunnel(
        canvas: Canvas,
        mappers: ChartMapper,
        benchmarkColor: Int,
        benchmark50Color: Int,
        benchmarkTunnelColor: Int,
    ) {

        benchmarkPaint.color = benchmarkColor
        benchmark50Paint.color = benchmark50Color
        tunnelFillPaint.color = benchmarkTunnelColor

        // 70.0 and 30.0 are the upper and lower tunnel bounds passed to the shape helper.
        ChartShapes.drawRSITiTunnelShape(
            canvas,
            mappers,
            70.0,
            30.0,
            benchmarkPaint,
            benchmark50Paint,
            tunnelFillPaint
        )
    }

    private fun drawLines(
        canvas: Canvas,
        mappers: ChartMapper,
        rsiStyle: RsiStyle
    ) {
        // Every non-null line is visited; the SMA line gets no colour when hidden, and any other
        // key gets none either, so those are skipped.
        drawerData.lines.values.filterNotNull().forEach { line ->
            // determine color
            val color = when (line.lineKey) {
                RsiLineKey.RsiLine -> rsiStyle.color
                RsiLineKey.SmaLine -> {
                    when {
                        state.isShowSMA -> rsiStyle.smaColor
                        else -> null
                    }
                }
                else -> null
            }
            color?.let{
                // The shared linePaint is recoloured on each call, so each line is drawn in its
                // own colour.
                ChartShapes.drawLineShape(canvas, mappers, line.dataList.map { it.value }, linePaint.apply { setColor(it) })
            }
        }
    }
}
