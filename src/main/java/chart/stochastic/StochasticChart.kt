/*
 * Draws the stochastic (STC fast) lines of a sub-chart. draw fetches the stc style and returns
 * without drawing when any link in that style chain is missing. Otherwise it paints each line
 * inside clipChart's block through ChartShapes, using one stroke paint that is reused for every
 * line.
 */
package chart.stochastic

import app.indicator.state.StcFastState

import android.content.Context
import android.graphics.Canvas
import app.chart.option.Legend
import app.indicator.data.STCFastTiData
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import chart.BaseTiDrawer
import chart.TiDataWrapper
import chart.layout.ChartLayoutController
import chart.style.StochasticStyle

class StochasticChart(context: Context, state: StcFastState) :
    BaseTiDrawer<StcFastState, Legend, STCFastTiData>(context, state) {

    override val dataWrapper = TiDataWrapper<Legend, STCFastTiData>(STCFastTiData())

    override val drawerData: STCFastTiData
        get() = dataWrapper.data

    /**
     * Built once and recoloured for each line, so draw allocates no Paint.
     */
    private val paint = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        val stc = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc ?: return

        clipChart(canvas, layoutModel) {
            drawStcLines(stc = stc, canvas = canvas, mappers = mappers)
        }
    }

    private fun drawStcLines(stc: StochasticStyle, canvas: Canvas, mappers: ChartMapper) {
        // Null lines are skipped. The K line (LegendBottom) takes kColor and the D line
        // (LegendTop) takes dColor; any other key returns from the lambda, which moves on to the
        // next line.
        drawerData.lines.filterNotNull().forEach line@{ line ->
            val color = when (line.lineKey) {
                Legend.LegendBottom -> stc.kColor
                Legend.LegendTop -> stc.dColor
                else -> null
            } ?: return@line
            // Only the value of each point is handed to drawLineShape.
            val data = line.dataList.map { it.value }
            paint.color = color
            ChartShapes.drawLineShape(canvas, mappers, data, paint)
        }
    }
}
