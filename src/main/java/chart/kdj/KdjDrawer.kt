/*
 * Draws the K, D and J lines of a KDJ sub-chart, clipped to the chart area, in colours taken from
 * the chart style. Each line's key selects its colour, and the matching show flag in KDJState
 * decides whether the line is drawn at all. A single stroke paint is reused for all lines, with
 * its colour changed before each one.
 */
package chart.kdj

import app.indicator.state.KDJState

import android.content.Context
import android.graphics.Canvas
import app.chart.option.Highlight
import app.indicator.data.KdjTiData
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import chart.BaseTiDrawer
import chart.TiDataWrapper
import chart.layout.ChartLayoutController
import chart.style.KdjStyle

/**
 * A [BaseTiDrawer] implementation that draws KDJ (Stochastic Oscillator) lines
 */
class KdjDrawer(context: Context, state: KDJState) : BaseTiDrawer<KDJState, Highlight, KdjTiData>(context, state) {

    override val dataWrapper = TiDataWrapper<Highlight, KdjTiData>(KdjTiData())
    override val drawerData: KdjTiData
        get() = dataWrapper.data

    private val paint = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // With no KDJ style configured, nothing is drawn.
        val kdjStyle = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.kdj ?: return
        clipChart(canvas, layoutModel) { drawLines(kdjStyle, canvas, mappers) }
    }

    private fun drawLines(kdjStyle: KdjStyle, canvas: Canvas, mappers: ChartMapper) {
        val kdjLines = drawerData.lines.filterNotNull()
        kdjLines.forEach { line ->
            val color = when (line.lineKey as? Highlight) {
                Highlight.HighlightBand -> state.isShowK.takeIf { it }?.let { kdjStyle.kColor }
                Highlight.HighlightPoint -> state.isShowD.takeIf { it }?.let { kdjStyle.dColor }
                Highlight.HighlightRange -> state.isShowJ.takeIf { it }?.let { kdjStyle.jColor }
                null -> null
            }
            color?.let {
                paint.color = it
                // The paint is shared, so its colour must be set just before each line is drawn.
                ChartShapes.drawLineShape(canvas, mappers, line.dataList.map { it.value }, paint)
            }
        }
    }
}
