/*
 * Draws the slow STC indicator's K and D lines inside the clipped chart area, colouring each line
 * from the sub-chart STC style. The values come from an STCSlowTiData held in a TiDataWrapper, and
 * drawerData reads that data again on every draw, so whatever fills the wrapper decides what
 * appears. A single stroke Paint is shared by all lines, and its colour is reset before each one
 * is drawn.
 */
package chart.stc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.option.Grid
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import app.model.StcState
import chart.BaseTiDrawer
import chart.TiDataWrapper
import chart.layout.ChartLayoutController
import app.indicator.data.STCSlowTiData

class StcChart(context: Context, state: StcState) :
    BaseTiDrawer<StcState, Grid, STCSlowTiData>(context, state) {

    private val linePaint: Paint =
        PaintFactory.StrokePaintBuilder.defaultBuilder.build(context)

    override val dataWrapper: TiDataWrapper<Grid, STCSlowTiData> =
        TiDataWrapper(STCSlowTiData())

    override val drawerData: STCSlowTiData
        get() = dataWrapper.data

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // Without an STC style nothing is drawn, because line colours come only from it.
        val stc = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc
            ?: return

        clipChart(canvas, layoutModel) {
            drawerData.lines
                .filterNotNull()
                .forEach { line ->
                    val lineKey = line.lineKey as? Grid
                    // GridMinor uses the K colour and GridMajor the D colour; a line whose key is
                    // not a Grid gets null and is skipped.
                    val lineColor = when (lineKey) {
                        Grid.GridMinor -> stc.kColor
                        Grid.GridMajor -> stc.dColor
                        null -> null
                    }
                    lineColor?.let { color ->
                        val lineData = line.dataList.map { it.value }
                        ChartShapes.drawLineShape(
                            canvas, mappers,
                            lineData,
                            linePaint.apply {
                                // The shared paint is mutated here, so it holds the colour of
                                // whichever line is currently being drawn.
                                this.color = color
                            }
                        )
                    }
                }
        }
    }
}
