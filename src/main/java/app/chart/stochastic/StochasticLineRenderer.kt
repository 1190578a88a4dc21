/*
 * Draws the fast stochastic %K and %D lines inside the clipped chart area, colouring each line
 * from the chart style's stc settings. Nothing is drawn while that style is absent.
 */
package app.chart.stochastic

import android.content.Context
import android.graphics.Canvas
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import app.indicator.data.STCFastTiData
import app.indicator.state.StcFastState
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.StcFastLineKey
import chart.key.StcFastLineKey.DLine
import chart.key.StcFastLineKey.KLine
import chart.layout.ChartLayoutController

class StochasticLineRenderer(
    context: Context,
    state: StcFastState
): AbstractIndicatorDrawer<StcFastState, StcFastLineKey, STCFastTiData>(context, state) {
    /**
     * Reads through dataWrapper on each access, so it always reflects whatever data the wrapper
     * currently holds.
     */
    override val drawerData: STCFastTiData
        get() = dataWrapper.data

    override val dataWrapper = TiDataWrapper<StcFastLineKey, STCFastTiData>(STCFastTiData())

    /**
     * One paint is shared by every line, so its colour is set again before each line is drawn.
     */
    private val linePaint = PaintFactory.PaintBuilder.build(context)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc?.let { stcStyle ->
            clipChart(canvas, layoutModel) {
                drawerData.getLinesList().filterNotNull().forEach { line ->
                    val color = when(line.lineKey as? StcFastLineKey) {
                        KLine -> stcStyle.kColor
                        DLine -> stcStyle.dColor
                        null -> null
                    }

                    color?.let {
                        val data = line.dataList.map { it.value }
                        linePaint.color = color
                        ChartShapes.drawLineShape(canvas, mappers, data, linePaint)
                    }
                }
            }
        }
    }
}
