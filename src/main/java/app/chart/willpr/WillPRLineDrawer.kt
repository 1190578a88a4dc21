/*
 * Draws the indicator's lines onto a sub-chart canvas. draw reads the stroke colours from
 * chartStyle, then, inside clipChart, walks drawerData's non-null lines, picks a colour for each
 * marker key and hands that line's values to ChartShapes.drawLineShape with one shared paint.
 * drawerData is a cast view of dataWrapper, so whatever fills the wrapper decides what gets drawn.
 * Whether the SMA line appears depends on state.isShowSMA at the moment draw runs.
 */
package app.chart.willpr

import android.content.Context
import android.graphics.Canvas
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import app.indicator.data.WILLPRTiData
import app.indicator.state.WillPrState
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.WillPrMarker
import chart.layout.ChartLayoutController

class WillPRLineDrawer(
    context: Context,
    state: WillPrState
) : AbstractIndicatorDrawer<WillPrState, WillPrMarker, WILLPRTiData>(state = state, context = context) {
    override val drawerData: WILLPRTiData
        get() = (dataWrapper.data as WILLPRTiData)

    protected override val dataWrapper = TiDataWrapper<WillPrMarker, WILLPRTiData>(WILLPRTiData())

    private val paint = PaintFactory.PaintBuilder.build(context)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // Without a willPR style the whole frame is skipped, including the clip.
        val strokeStyle = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.willPR ?: return

        clipChart(canvas, layoutModel) {
            drawerData.getLinesList().filterNotNull().forEach { line ->
                val strokeColor = when (line.lineKey as? WillPrMarker) {
                    WillPrMarker.Will -> strokeStyle.color
                    // The Sma line gets a colour only while isShowSMA is set; a null colour means
                    // the line is skipped below.
                    WillPrMarker.Sma -> if (state.isShowSMA) {
                        strokeStyle.smaColor
                    } else null
                    // A key that is not a WillPrMarker gets no colour, so that line is never
                    // drawn.
                    null -> null
                }
                if (strokeColor != null) {
                    val wras = line.dataList.map { candlePart ->
                        candlePart.value
                    }
                    // The single paint is reused for every line, so its colour must be set before
                    // each draw call.
                    paint.color = strokeColor
                    ChartShapes.drawLineShape(canvas, mappers, wras, paint)
                }
            }
        }
    }
}
