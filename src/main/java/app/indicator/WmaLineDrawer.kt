/*
 * Draws the visible WMA lines onto the chart canvas, clipped to the chart area. Each line's color
 * is taken from the WMA style, and its points come from the data wrapper. A line that is hidden in
 * WmaState gets no color, so it is skipped.
 */
package app.indicator

import android.content.Context
import android.graphics.Canvas
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes.drawLineShape
import app.indicator.data.WMATiData
import app.indicator.state.WmaState
import chart.base.LinesDrawer
import chart.base.TiDataWrapper
import chart.key.WmaMarker
import chart.layout.ChartLayoutController
import chart.style.WmaStyle

class WmaLineDrawer(
    context: Context,
    state: WmaState
) : LinesDrawer<WmaState, WmaMarker, WMATiData>(context, state) {
    override val dataWrapper = TiDataWrapper(WMATiData())
    override val drawerData: WMATiData get() = dataWrapper.data

    /**
     * Walks every non-null line in drawerData and draws only those that resolve to a color.
     */
    private fun WmaLineDrawer.drawLines(
        style: WmaStyle,
        canvas: Canvas,
        mappers: ChartMapper,
    ) {
        // The order of the lines list sets the paint order, so later lines are drawn over earlier
        // ones.
        drawerData.getLinesList().filterNotNull().forEach { line ->
            val color: Int? = when(line.lineKey as? WmaMarker) {
                WmaMarker.Line1 -> if(state.isShowLine1) style.movingAverageLineColor1 else null
                WmaMarker.Line2 -> if(state.isShowLine2) style.movingAverageLineColor2 else null
                WmaMarker.Line3 -> if(state.isShowLine3) style.movingAverageLineColor3 else null
                WmaMarker.Line4 -> if(state.isShowLine4) style.movingAverageLineColor4 else null
                null -> null
            }

            // The single linePaint is shared across lines, so its color is reset before each draw.
            color?.let { lineColor ->
                linePaint.color = lineColor
                drawLineShape(
                    canvas,
                    mappers,
                    data = line.dataList.map { it.value },
                    linePaint = linePaint
                )
            }
        }

    }

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // Without a WMA style nothing is drawn at all, even for lines marked as shown.
        val style = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.wma ?: return
        this.clipChart(canvas, layoutModel) { drawLines(style, canvas, mappers) }
    }
}
