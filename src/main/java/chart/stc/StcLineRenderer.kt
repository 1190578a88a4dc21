/*
 * Draws the slow STC indicator's K and D lines on a canvas, using one shared Paint whose color
 * changes for each line. draw does nothing when the chart style has no STC settings. Otherwise,
 * inside clipChart, every non-null line in the data wrapper is reduced to its values and drawn
 * through ChartShapes with the given mappers.
 */
package chart.stc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import app.indicator.data.STCSlowTiData
import app.indicator.state.StcSlowState
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.StcSlowLineKey
import chart.layout.ChartLayoutController
import chart.style.StcStyle

class StcLineRenderer(context: Context, state: StcSlowState) :
    AbstractIndicatorDrawer<StcSlowState, StcSlowLineKey, STCSlowTiData>(context, state) {
    override val dataWrapper: TiDataWrapper<StcSlowLineKey, STCSlowTiData> = TiDataWrapper(STCSlowTiData())
    override val drawerData: STCSlowTiData
        get() = dataWrapper.data

    private val paint: Paint = PaintFactory.PaintBuilder.build(context)

    /**
     * Takes the renderer explicitly because it is called from inside the clipChart lambda with
     * this.
     */
    private fun drawLines(renderer: StcLineRenderer, style: StcStyle, canvas: Canvas, mappers: ChartMapper) {
        renderer.drawerData.lines.values.filterNotNull().forEach { line ->
            val color: Int? = when (line.lineKey) {
                StcSlowLineKey.KLine -> style.kColor
                StcSlowLineKey.DLine -> style.dColor
                else -> null
            }

            // Lines with any other key are skipped.
            color?.let {
                // The paint is changed in place, so the last line's color stays set after drawing.
                renderer.paint.color = it
                ChartShapes.drawLineShape(canvas, mappers, line.dataList.map { it.value }, renderer.paint)
            }
        }
    }

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc?.let { style ->
            clipChart(canvas, layoutModel) {
                drawLines(this, style, canvas, mappers)
            }
        }
    }
}
