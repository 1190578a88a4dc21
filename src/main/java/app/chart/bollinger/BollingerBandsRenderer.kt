/*
 * Draws the three Bollinger Bands lines onto the chart canvas, clipped to the chart area. Each
 * line is picked from the indicator data by its Selection key, and its values are drawn as a
 * polyline through the chart mappers. All three use one shared stroke Paint whose color is
 * switched between draws. Nothing is drawn until the chart style provides a bb section.
 */
package app.chart.bollinger

import app.indicator.state.BBState

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.option.Selection
import app.indicator.data.BBTiData
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import app.chart.label.ChartShapes.drawLineShape
import chart.BaseTiDrawer
import chart.TiDataWrapper
import chart.layout.ChartLayoutController
import chart.style.BollingerBandsStyle

class BollingerBandsRenderer(
    context: Context,
    state: BBState,
) : BaseTiDrawer<BBState, Selection, BBTiData>(context, state) {
    override val dataWrapper = TiDataWrapper<Selection, BBTiData>(BBTiData())
    private val linePaint: Paint =
        PaintFactory.StrokePaintBuilder
            .defaultBuilder
            .build(context)

    override val drawerData: BBTiData get() = dataWrapper.data

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
    ) {
        // Without a bb style the method returns before clipping, so no lines are drawn.
        val style = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.bb ?: return
        clipChart(canvas, layoutModel) { drawBollingerLines(canvas, mappers, style) }
    }

    private fun drawBollingerLines(
        canvas: Canvas,
        mappers: ChartMapper,
        style: BollingerBandsStyle,
    ) {
        // Each band takes the first non-null line that has its key. A missing band becomes an
        // empty value list, so its drawLineShape call still runs.
        val middleLineData = drawerData.lines.filterNotNull().firstOrNull { it.lineKey == Selection.SelectionMultiple }
        val upperLineData = drawerData.lines.filterNotNull().firstOrNull { it.lineKey == Selection.SelectionNone }
        val lowerLineData = drawerData.lines.filterNotNull().firstOrNull { it.lineKey == Selection.SelectionSingle }

        // The shared Paint's color is set just before each drawLineShape call. This set-then-draw
        // order must be kept, or a band is drawn in the previous band's color.
        linePaint.color = style.bollingerBandsMiddleLineColor
        val array = middleLineData?.dataList?.map { it.value } ?: listOf()
        drawLineShape(canvas, mappers, array, linePaint)

        linePaint.color = style.bollingerBandsUpperLowerBandsColor
        val array2 = upperLineData?.dataList?.map { it.value } ?: listOf()
        drawLineShape(canvas, mappers, array2, linePaint)

        linePaint.color = style.bollingerBandsUpperLowerBandsColor
        val array3 = lowerLineData?.dataList?.map { it.value } ?: listOf()
        drawLineShape(canvas, mappers, array3, linePaint)
    }
}
