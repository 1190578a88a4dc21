/*
 * Draws up to four EMA lines on the main chart. draw looks up the EMA style through chartStyle and
 * draws nothing if any link in that chain is null. Otherwise it runs drawEmaLines inside
 * clipChart. Each non-null line in the wrapper's data is matched by its Decoration key to a show
 * flag on state and a colour on the style. It is then drawn through ChartShapes.drawLineShape with
 * the shared linePaint recoloured.
 */
package chart.ema

import app.indicator.state.EMAState

import android.content.Context
import android.graphics.Canvas
import app.chart.option.Decoration
import app.chart.option.Decoration.DecorationFill
import app.chart.option.Decoration.DecorationGlow
import app.chart.option.Decoration.DecorationOutline
import app.chart.option.Decoration.DecorationShadow
import app.indicator.data.EmaTiData
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import chart.LineIndicatorDrawer
import chart.TiDataWrapper
import chart.layout.ChartLayoutController
import chart.line.ChartPos
import chart.style.EmaStyle

class EmaDrawer(context: Context, state: EMAState) :
    LineIndicatorDrawer<EMAState, Decoration, EmaTiData>(context, state) {
    
    override val dataWrapper = TiDataWrapper<Decoration, EmaTiData>(EmaTiData())
    /**
     * This is a getter, so it reads dataWrapper.data again on every access.
     */
    override val drawerData get() = dataWrapper.data
    
    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.let { emaStyle ->
            clipChart(canvas, layoutModel) { drawEmaLines(emaStyle, canvas, mappers) }
        }
    }
    
    // Draws every visible EMA line in its configured colour; hidden lines are skipped.
    private fun drawEmaLines(style: EmaStyle, canvas: Canvas, mappers: ChartMapper) {
        drawerData.lines.filterNotNull().forEach { line ->
            (line.lineKey as? Decoration)?.let {
                // Shadow, Outline, Fill and Glow map to flags and colours 1 to 4. A hidden line or
                // a non-Decoration key gives null, so that line is skipped.
                when (it) {
                    DecorationShadow -> style.takeIf { state.isShowLine1 }?.movingAverageLineColor1
                    DecorationOutline -> style.takeIf { state.isShowLine2 }?.movingAverageLineColor2
                    DecorationFill -> style.takeIf { state.isShowLine3 }?.movingAverageLineColor3
                    DecorationGlow -> style.takeIf { state.isShowLine4 }?.movingAverageLineColor4
                }
            }?.let { color ->
                ChartShapes.drawLineShape(
                    canvas, mappers,
                    line.dataList.map(ChartPos::value),
                    linePaint.apply { this.color = color }
                )
            }
        }
    }
}
