package chart.kdj

import android.content.Context
import android.graphics.Canvas
import app.chart.option.Highlight
import app.chart.tiformat.KDJTiData
import app.highlight.ChartMapper
import app.highlight.ChartShapes
import app.highlight.PaintFactory
import app.model.CciState
import chart.BaseTiDrawer
import chart.TiDataWrapper
import chart.data.LayoutModel
import chart.style.KdjStyle

/**
 * A [BaseTiDrawer] implementation that draws KDJ (Stochastic Oscillator) lines
 */
class KdjDrawer(context: Context, state: CciState) : BaseTiDrawer<CciState, Highlight, KDJTiData>(context, state) {

    override val dataWrapper = TiDataWrapper<Highlight, KDJTiData>(KDJTiData())
    override val drawerData: KDJTiData
        get() = dataWrapper.data

    private val paint = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context)

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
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
                ChartShapes.drawLineShape(canvas, mappers, line.dataList.map { it.value }, paint)
            }
        }
    }
}
