/*
 * Draws the volume sub-chart. config sets a vertical range that starts at zero, and draw goes
 * through each non-null line. It draws the SMA line with the shared stroke paint when it is
 * enabled, and draws the volume line as filled bars coloured by each bar's open and close in
 * chartData. If any style in chartStyle is missing, nothing is drawn.
 */
package chart.volume

import app.indicator.state.VolState

import android.content.Context
import android.graphics.Canvas
import app.chart.option.Border
import app.indicator.data.VOLTiData
import app.chart.label.AxisMapper
import app.chart.label.ChartMapper
import app.chart.label.ValueRange
import app.chart.label.PaintFactory
import highlight.calculateTiDataRange
import app.chart.label.ChartShapes.drawLineShape
import app.chart.label.ChartShapes.getBarWidth
import chart.BaseTiDrawer
import chart.TiDataWrapper
import chart.layout.ChartLayoutController
import chart.style.VolStyle
import series.DataPoint

internal class VolumeDrawer(context: Context, state: VolState) :
    BaseTiDrawer<VolState, Border, VOLTiData>(context, state) {

    /**
     * Only the maximum of the computed range is kept, and the floor is pinned to 0.0, so bars
     * always rise from a zero baseline.
     */
    override fun config(xMapper: AxisMapper): ValueRange =
        xMapper.calculateTiDataRange(drawerData.lines.filterNotNull())
            .run { ValueRange(0.0, maxValue) }

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // If any link in this style chain is null, the whole draw is skipped.
        chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.vol?.let { style ->
            clipChart(canvas, layoutModel) {
                drawerData.lines.filterNotNull().forEach { line ->
                    val data = line.dataList.map(DataPoint::value)
                    when (line.lineKey) {
                        Border.BorderSolid -> {
                            if (state.isShowSMA) {
                                paint.color = style.smaColor
                                drawLineShape(canvas, mappers, data, paint)
                            }

                        }

                        Border.BorderDashed -> {
                            drawCandles(canvas, layoutModel, mappers, data, style)
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    override val drawerData: VOLTiData
        get() = dataWrapper.data

    override val dataWrapper: TiDataWrapper<Border, VOLTiData> = TiDataWrapper(VOLTiData())

    private val paint = PaintFactory.StrokePaintBuilder
        .defaultBuilder
        .build(context)

    fun drawCandles(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        data: List<Double>,
        style: VolStyle
    ) {
        val xMapper = mappers.xMapper
        // This value is used as half a bar's width: each bar spans from pixelX minus it to pixelX
        // plus it.
        val halfWidth = getBarWidth(xMapper)

        val up = style.upColor
        val down = style.downColor

        val upPaint = PaintFactory.createFillPaint(up)
        val downPaint = PaintFactory.createFillPaint(down)

        // Drawing is skipped when the x range is empty or inverted. Otherwise every index from the
        // truncated min to the truncated max is visited; for example, a range of 3.7 to 9.2 gives
        // indices 3 through 9.
        mappers.xMapper.valueRange
            .takeIf { it.maxValue > it.minValue }
            ?.apply {
                for (i in minValue.toInt()..maxValue.toInt()) {
                    // Indices with no volume value or no matching bar are skipped instead of
                    // throwing.
                    val y = data.getOrNull(i) ?: continue
                    val bar = chartData.getOrNull(i) ?: continue

                    val pixelX = mappers.xMapper.toPixel(i)
                    val pixelY = mappers.yMapper.toPixel(y)

                    // Equal open and close count as an up bar.
                    val paint = if (bar.open > bar.close) {
                        downPaint
                    } else {
                        upPaint
                    }

                    // Each bar hangs from the volume value's pixel down to the bottom of the chart
                    // content.
                    canvas.drawRect(
                        pixelX - halfWidth,
                        pixelY,
                        pixelX + halfWidth,
                        layoutModel.chartContentModel.bottom,
                        paint
                    )
                }
            }
    }
}
