/*
 * Draws up to four simple moving average lines onto a chart canvas. draw looks up the SMA style,
 * and only when it exists runs drawSmaLines inside clipChart. drawSmaLines reads the lines in the
 * data wrapper, picks each line's color from its Axis key and the matching show flag in the state,
 * and draws the line's values with the shared line paint.
 */
package app.chart.ma

import app.indicator.state.SmaState

import android.content.Context
import android.graphics.Canvas
import app.chart.option.Axis
import app.indicator.data.SMATiData
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes.drawLineShape
import chart.LineIndicatorDrawer
import chart.TiDataWrapper
import chart.layout.ChartLayoutController
import chart.style.SmaStyle

class SmaDrawer(context: Context, state: SmaState) :
        LineIndicatorDrawer<SmaState, Axis, SMATiData>(context, state) {

    override val dataWrapper = TiDataWrapper(SMATiData())
    /**
     * Casts the wrapper's data back to SMATiData, which holds only while dataWrapper keeps the
     * SMATiData it was built with.
     */
    override val drawerData: SMATiData
        get() = dataWrapper.data as SMATiData

    private fun SmaDrawer.drawSmaLines(
            drawer: SmaDrawer,
            style: SmaStyle,
            canvas: Canvas,
            mappers: ChartMapper
    ) {
        val data = drawer.drawerData
        // Null entries are skipped. A line gets a null color and is not drawn when its key is not
        // an Axis or its show flag is off.
        data.lines.filterNotNull().forEach { lineData ->
            val color = when (lineData.lineKey as? Axis) {
                Axis.AxisX -> drawer.state.takeIf { it.isShowLine1 }
                    ?.let { style.movingAverageLineColor1 }
                Axis.AxisY -> drawer.state.takeIf { it.isShowLine2 }
                    ?.let { style.movingAverageLineColor2 }
                Axis.AxisZ -> drawer.state.takeIf { it.isShowLine3 }
                    ?.let { style.movingAverageLineColor3 }
                Axis.AxisLog -> drawer.state.takeIf { it.isShowLine4 }
                    ?.let { style.movingAverageLineColor4 }
                null -> null
            }?.toInt()
            if (color != null) {
                // The one linePaint is recolored before each line, so each line is drawn in the
                // color picked for it.
                canvas.drawLineShape(mappers, lineData.dataList.map { it.value }
                    , drawer.linePaint.apply { this.color = color })
            }
        }
    }

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        val smaStyle = chartStyle
                ?.technicalIndicatorStyle
                ?.mainChartTiStyle
                ?.sma
        if (smaStyle != null) {
            clipChart(canvas, layoutModel) {
                drawSmaLines(this@SmaDrawer, smaStyle, canvas, mappers)
            }
        }
    }
}
