/*
 * Draws the OBV indicator line on a sub-chart. draw does nothing unless the chart style has an OBV
 * entry. When it does, draw clips to the chart area through the base class and plots the values of
 * the first non-null line. The line is drawn with one paint that is recoloured to the style's
 * colour on each call.
 */
package obv

import android.content.Context
import android.graphics.Canvas
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import app.indicator.data.ObvTiData
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.OBVLineKey
import chart.layout.ChartLayoutController
import chart.style.ObvStyle
import app.indicator.state.ObvState

class ObvChartDrawer(context: Context, state: ObvState) :
    AbstractIndicatorDrawer<ObvState, OBVLineKey, ObvTiData>(context, state) {
    override val dataWrapper = TiDataWrapper<OBVLineKey, ObvTiData>(ObvTiData())
    override val drawerData get() = dataWrapper.data
    /**
     * A single Paint is reused across draws, and drawObvLine overwrites its color before each use.
     */
    private val linePaint = PaintFactory.PaintBuilder.build(context)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.obv?.let {
            clipChart(canvas, layoutModel) {
                drawObvLine(canvas, mappers, it)
            }
        }
    }

    private fun drawObvLine(canvas: Canvas, mappers: ChartMapper, obv: ObvStyle) {
        // Only the first non-null line in the map is drawn, so the map's order decides which line
        // that is.
        drawerData.lines.values.filterNotNull().firstOrNull()?.let { line ->
            ChartShapes.drawLineShape(
                canvas,
                mappers,
                line.dataList.map { it.value },
                linePaint.also { it.color = obv.color })
        }
    }
}
