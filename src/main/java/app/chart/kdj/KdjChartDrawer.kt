/*
 * Draws the K, D and J lines of a KDJ indicator onto a canvas, inside the clipped chart area. Line
 * data sits in a TiDataWrapper. Colours come from the chart style, and the on/off switches for
 * each line come from KDJState. One shared paint is recoloured before each line is handed, as its
 * list of values, to ChartShapes with the given mappers.
 */
package app.chart.kdj

import android.content.Context
import android.graphics.Canvas
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import app.indicator.data.KdjTiData
import app.indicator.state.KDJState
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.KDJLineKey
import chart.layout.ChartLayoutController

/**
 * KDJ 繪圖實作
 */
class KdjChartDrawer(context: Context, state: KDJState) : AbstractIndicatorDrawer<KDJState, KDJLineKey, KdjTiData>(context, state) {

    override val dataWrapper = TiDataWrapper(KdjTiData())

    override val drawerData: KdjTiData
        get() = dataWrapper.data

    /**
     * Shared by every line; only its colour changes between lines, so the colour must be set
     * before each drawLineShape call.
     */
    private val linePaint = PaintFactory.PaintBuilder.build(context)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // Nothing at all is drawn when any link of this style chain is null, so a missing KDJ
        // style hides the whole indicator.
        this.chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.kdj?.let { kdjStyle ->
            clipChart(canvas, layoutModel) {
                // Null lines, lines whose key is not a KDJLineKey, and lines switched off in state
                // are skipped.
                drawerData.getLinesList()
                    .filterNotNull()
                    .forEach { line ->
                        when (line.lineKey as? KDJLineKey) {
                            KDJLineKey.K -> if (state.isShowK) kdjStyle.kColor else null
                            KDJLineKey.D -> if (state.isShowD) kdjStyle.dColor else null
                            KDJLineKey.J -> if (state.isShowJ) kdjStyle.jColor else null
                            null -> null
                        }?.let { color ->
                            line.dataList
                                .map { it.value }
                                .let {
                                    linePaint.color = color
                                    ChartShapes.drawLineShape(canvas, mappers, it, linePaint)
                                }
                        }
                    }
            }
        }
    }
}
