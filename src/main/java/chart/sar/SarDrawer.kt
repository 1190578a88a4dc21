/*
 * Draws the parabolic SAR indicator as a row of dots. draw looks up the SAR style in the chart
 * style, clips drawing to the chart area and hands off to drawSarDots. drawSarDots takes the first
 * non-null line of the indicator data and plots its values through the mapper with a paint
 * recolored from that style.
 */
package chart.sar

import app.indicator.state.SarState

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.chart.option.Gradient
import app.indicator.data.SARTiData
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import chart.BaseTiDrawer
import chart.TiDataWrapper
import chart.layout.ChartLayoutController
import chart.style.SarStyle

/**
 * * main only
 */
class SarDrawer(context: Context, state: SarState) :
    BaseTiDrawer<SarState, Gradient, SARTiData>(context, state) {

    override val dataWrapper : TiDataWrapper<Gradient, SARTiData> =
        TiDataWrapper(SARTiData())

    private val dotPaint: Paint = PaintFactory.createFillPaint(Color.BLACK)

    override fun draw(
        canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper
    ) {
        // With no SAR style configured, the method returns before clipping, so nothing is drawn.
        val parabolicTiStyle = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.sar ?: return

        canvas.clipChart(layoutModel) {
            drawSarDots(canvas, mappers, parabolicTiStyle)
        }
    }

    private fun drawSarDots(
        canvas: Canvas,
        mapper: ChartMapper,
        sarStyle: SarStyle,
    ) {
        with(drawerData) {
            // Only the first non-null line is used and later lines are ignored. If every line is
            // null, or the list is empty, no dots are drawn.
            val sarPoints =
                lines.filterNotNull()
                    .firstOrNull()
                    ?.dataList
            if (sarPoints != null) {
                val points = sarPoints.map { it.value }
                // The same paint object is reused on each draw, so its color is reset from the
                // current style every time.
                dotPaint.apply {
                    color = sarStyle.parabolicSarDotColor
                }
                ChartShapes.drawDottedLineShape(canvas, mapper, points, 3f, dotPaint)
            }
        }
    }

    override val drawerData: SARTiData
        get() = dataWrapper.data
}
