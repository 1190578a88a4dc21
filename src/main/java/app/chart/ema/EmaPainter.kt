/*
 * Paints the EMA lines onto the main chart canvas. draw first fetches the EMA style and clips
 * drawing to the chart area. For each non-null line, it picks that line's color only if EMAState
 * shows the line. It then passes the line's values, the mappers and the shared linePaint to
 * ChartShapes.drawLineShape.
 */
package app.chart.ema

import android.content.Context
import android.graphics.Canvas
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.indicator.data.EmaTiData
import app.indicator.state.EMAState
import chart.base.LinesDrawer
import chart.base.TiDataWrapper
import chart.key.EMALineKey
import chart.layout.ChartLayoutController
import chart.style.EmaStyle

class EmaPainter(context: Context, state: EMAState) : LinesDrawer<EMAState, EMALineKey, EmaTiData>(context, state) {
    override val dataWrapper: TiDataWrapper<EMALineKey, EmaTiData> = TiDataWrapper(EmaTiData())
    /**
     * Reads dataWrapper.data on every access rather than caching it, so drawing uses whatever data
     * the wrapper holds at that moment.
     */
    override val drawerData: EmaTiData get() = dataWrapper.data

    /**
     * Runs block inside clipChart only when the style chain reaches an EmaStyle; if it does not,
     * nothing is drawn and the call yields null.
     */
    private inline fun EmaPainter.withEmaLines(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        crossinline block: EmaPainter.(EmaStyle) -> Unit
    ) =
        chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.let {
            clipChart(canvas, layoutModel) {
                block(this, it)
            }
        }

    /**
     * Lines that are hidden or have a non-EMALineKey key get a null color and are skipped.
     * linePaint is reused, so its color is reassigned right before each line is drawn.
     */
    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        withEmaLines(canvas, layoutModel) { emaStyle ->
            drawerData.getLinesList().filterNotNull().forEach { line ->
                val colorCanShow = when (line.lineKey as? EMALineKey) {
                    EMALineKey.Line1 -> if (state.isShowLine1) emaStyle.movingAverageLineColor1 else null
                    EMALineKey.Line2 -> if (state.isShowLine2) emaStyle.movingAverageLineColor2 else null
                    EMALineKey.Line3 -> if (state.isShowLine3) emaStyle.movingAverageLineColor3 else null
                    EMALineKey.Line4 -> if (state.isShowLine4) emaStyle.movingAverageLineColor4 else null
                    null -> null
                }
                colorCanShow?.let { color ->
                    ChartShapes.drawLineShape(
                        canvas,
                        mappers,
                        line.dataList.map { it.value },
                        linePaint.apply { this.color = color }
                    )
                }
            }
        }
    }
}
