/*
 * Draws the MACD indicator on a canvas. draw runs only when the chart style has a MACD style; it
 * clips drawing to the chart area and passes that style to drawLines. drawLines goes through each
 * non-null line in drawerData. The two MACD lines are drawn as polylines with one shared paint,
 * and the Diff line is drawn as vertical bars from the zero level, colored by sign. drawerData
 * reads through dataWrapper, so each draw uses whatever data the wrapper holds at that moment.
 */
package app.chart.macd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import app.indicator.data.MacdTiData
import app.indicator.state.MACDState
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.MACDLineKey
import chart.layout.ChartLayoutController
import chart.style.MacdStyle

class MacdDrawer(
    context: Context,
    state: MACDState
) : AbstractIndicatorDrawer<MACDState, MACDLineKey, MacdTiData>(
    context,
    state
) {
    override val drawerData: MacdTiData get() = dataWrapper.data
    override val dataWrapper: TiDataWrapper<MACDLineKey, MacdTiData> = TiDataWrapper(MacdTiData())
    /**
     * Shared by both MACD lines; its color is set just before each drawLineShape call, so each
     * line keeps its own color without a new paint.
     */
    private val linePaint: Paint = PaintFactory.PaintBuilder.build(context)

    private fun drawLines(drawer: MacdDrawer, canvas: Canvas, mappers: ChartMapper, style: MacdStyle) {
        drawer.drawerData.getLinesList()
            .filterNotNull()
            .forEach { line ->
                val data = line.dataList.map { it.value }
                when (line.lineKey) {
                    MACDLineKey.Macd1 -> {
                        linePaint.color = style.line1Color
                        ChartShapes.drawLineShape(canvas, mappers, data, linePaint)
                    }
                    MACDLineKey.Macd2 -> {
                        linePaint.color = style.line2Color
                        ChartShapes.drawLineShape(canvas, mappers, data, linePaint)
                    }
                    MACDLineKey.Diff -> drawer.drawDiffBars(canvas, mappers, data, style)
                }
            }
    }

    private fun drawDiffBars(
        canvas: Canvas,
        mappers: ChartMapper,
        data: List<Double>,
        style: MacdStyle,
    ) {
        val barWidth = ChartShapes.getBarWidth(mappers.xMapper)
        val rPaint = PaintFactory.createFillPaint(style.aboveDiffColor)
        val fPaint = PaintFactory.createFillPaint(style.belowDiffColor)
        // Pixel height of the value zero; every bar spans from here to its own value, so positive
        // and negative bars grow in opposite directions.
        val yCenter = mappers.yMapper.toPixel(0)
        // Only draw when the visible x range is non-degenerate
        val range = mappers.xMapper.getValueRange().takeIf { it.maxValue.toDouble() > it.minValue.toDouble() }
            ?: return
        // Toward zero, so a visible range of 10.0 to 20.7 visits indices 10 through 20; indices
        // with no data are skipped by getOrNull.
        for (i in range.minValue.toDouble().toInt()..range.maxValue.toDouble().toInt()) {
             data.getOrNull(i)?.let {centeredData->
                val x = mappers.xMapper.toPixel(i)
                // Each bar is twice barWidth wide and centered on its index's x pixel.
                canvas.drawRect(
                    x - barWidth,
                    mappers.yMapper.toPixel(centeredData),
                    x + barWidth,
                    yCenter.toFloat(),
                    if (centeredData < 0) fPaint else rPaint
                )
            }
        }
    }

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
    ) {
        chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.macd?.let {
            clipChart(canvas, layoutModel) {
                drawLines(this, canvas, mappers, it)
            }
        }
    }
}
