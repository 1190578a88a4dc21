/*
 * Draws the volume sub-chart as bars coloured by each candle's direction, plus an optional SMA
 * line. config fixes the vertical range from zero up to the largest line value. draw clips to the
 * chart area and then walks the lines held in dataWrapper, picking bars or a line by each line's
 * VolMarker. Nothing is drawn when the chart style supplies no volume style.
 */
package chart.volume

import android.content.Context
import android.graphics.Canvas
import app.indicator.data.VOLTiData
import app.indicator.state.VolState
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.VolMarker
import chart.layout.ChartLayoutController
import chart.style.VolStyle
import app.chart.label.AxisMapper
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import app.chart.label.RangeCalculator
import app.chart.label.ValueRange

class VolumeChartRenderer(
    context: Context, state: VolState
) : AbstractIndicatorDrawer<VolState, VolMarker, VOLTiData>(context, state) {

    override val dataWrapper: TiDataWrapper<VolMarker, VOLTiData> =
        TiDataWrapper(VOLTiData())
    override val drawerData: VOLTiData
        get() = dataWrapper.data
    private val paint = PaintFactory.PaintBuilder.build(context)

    /**
     * Of the range RangeCalculator returns for all non-null lines, only the maximum is kept; the
     * minimum is pinned to 0.0 so bars rise from the baseline.
     */
    override fun config(xMapper: AxisMapper): ValueRange =
        RangeCalculator.calculateTiDataRange(xMapper, drawerData.lines.values.filterNotNull()).let {
            ValueRange(0.0, it.maxValue.toDouble())
        }

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper
    ) {
        chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.vol?.let { volStyle ->
            clipChart(
                canvas = canvas,
                layoutModel = layoutModel,
                block = { drawAllLines(canvas, layoutModel, mappers, volStyle) }
            )
        }
    }

    private fun drawAllLines(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        style: VolStyle,
    ) {
        drawerData.lines.values.filterNotNull().forEach { line ->
            val data = line.dataList.map { it.value }
            // Volume is drawn as bars. SMA is drawn as a line only when isShowSMA is on, and lines
            // without a VolMarker are skipped.
            when (line.lineKey as? VolMarker) {
                VolMarker.Vol -> drawVolumeBars(canvas, layoutModel, mappers, data, style)
                VolMarker.Sma -> {
                    if (state.isShowSMA) {
                        paint.color = style.smaColor
                        ChartShapes.drawLineShape(canvas, mappers, data, paint)
                    }
                }

                null -> Unit
            }
        }
    }

    private fun drawVolumeBars(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        data: List<Double>,
        style: VolStyle,
    ) {
        val barWidth = ChartShapes.getBarWidth(mappers.xMapper)
        val upColor = PaintFactory.createFillPaint(style.upColor)
        val downColor = PaintFactory.createFillPaint(style.downColor)

        with(mappers.xMapper.getValueRange()) {
            // An empty or inverted visible index range draws nothing; because the comparison is
            // negated, a NaN bound also returns here.
            if (!(maxValue.toDouble() > minValue.toDouble())) return
            (minValue.toDouble().toInt()..maxValue.toDouble().toInt()).forEach { index ->
                val value = data.getOrNull(index) ?: return@forEach
                val chartData = chartData.getOrNull(index) ?: return@forEach
                val centerX = mappers.xMapper.toPixel(index)
                val top = mappers.yMapper.toPixel(value)
                // barWidth is applied on each side of the centre, so it acts as a half width: a
                // centre of 100 with barWidth 4 gives a bar from 96 to 104.
                val left = centerX - barWidth
                val right = centerX + barWidth
                val bottom = layoutModel.chartContentModel.bottom
                // Only an open above the close selects the down colour; an equal open and close is
                // drawn in the up colour.
                if (chartData.open > chartData.close) {
                    canvas.drawRect(left, top, right, bottom, downColor)
                } else {
                    canvas.drawRect(left, top, right, bottom, upColor)
                }
            }
        }
    }
}
