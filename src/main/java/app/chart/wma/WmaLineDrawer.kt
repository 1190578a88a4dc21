/*
 * Draws up to four weighted moving average lines on the main chart from the WMA data held in
 * dataWrapper. draw reads the WMA style and runs drawLines inside clipChart; drawLines picks each
 * visible line's colour and hands the line's values to ChartShapes along with the shared
 * linePaint.
 */
package app.chart.wma

import app.indicator.state.WmaState

import android.content.Context
import android.graphics.Canvas
import app.chart.option.Overlay
import app.indicator.data.WMATiData
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import chart.LineIndicatorDrawer
import chart.TiDataWrapper
import chart.layout.ChartLayoutController
import chart.data2.TiLine
import chart.style.WmaStyle

class WmaLineDrawer(context: Context, state: WmaState) :
    LineIndicatorDrawer<WmaState, Overlay, WMATiData>(context, state) {

    override val dataWrapper: TiDataWrapper<Overlay, WMATiData> = TiDataWrapper(WMATiData())

    /**
     * Read through dataWrapper on every access, so the drawer always uses whatever data the
     * wrapper holds at draw time.
     */
    override val drawerData: WMATiData
        get() = dataWrapper.data

    private fun drawLines(wma: WmaStyle, canvas: Canvas, mapper: ChartMapper) {
        drawerData.let { data ->
            data.lines
                .filterNotNull()
                .forEach { line: TiLine ->
                    when (line.lineKey as? Overlay) {
                        Overlay.OverlayMask -> if (state.isShowLine1) wma.movingAverageLineColor1 else null
                        Overlay.OverlayDim -> if (state.isShowLine2) wma.movingAverageLineColor2 else null
                        Overlay.OverlayPulse -> if (state.isShowLine3) wma.movingAverageLineColor3 else null
                        Overlay.OverlayFade -> if (state.isShowLine4) wma.movingAverageLineColor4 else null
                        null -> null
                    }?.let { color ->
                        linePaint.color = color
                        ChartShapes.drawLineShape(
                            canvas,
                            mapper,
                            line.dataList.map { it.value },
                            linePaint
                        )
                    }
                }
        }
    }

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper
    ) {
        // Nothing is drawn when the style has no WMA entry.
        chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.wma?.let { wma: WmaStyle ->
            clipChart(
                canvas,
                layoutModel
            ) {
                drawLines(wma, canvas, mappers)
            }
        }
    }

}
