/*
 * Draws the middle, upper and lower Bollinger band lines onto a chart canvas. Drawing happens only
 * when the style chain down to the bb style resolves to a non-null value, and it is done inside
 * the clipped chart area. Each line's values come from the shared drawer data, and each line is
 * colored from that style.
 */
package bollingerbands

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import app.indicator.data.BBTiData
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.BBLineKey
import chart.layout.ChartLayoutController
import chart.style.BollingerBandsStyle
import app.indicator.state.BBState

class BollingerBandsDrawer(
    context: Context, state: BBState
) : AbstractIndicatorDrawer<BBState, BBLineKey, BBTiData>(context, state) {

    /**
     * Holds the band lines that drawBollingerBands reads through drawerData.
     */
    override val dataWrapper: TiDataWrapper<BBLineKey, BBTiData> =
        TiDataWrapper(BBTiData())

    override val drawerData get() = dataWrapper.data

    /**
     * A single Paint is shared by all three lines and recolored in place before each draw call.
     */
    private val linePaint: Paint = PaintFactory.PaintBuilder.build(context)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // If any link in this style chain is null, nothing is drawn.
        chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.bb?.let {
            clipChart(canvas, layoutModel) {
                drawBollingerBands(this, canvas, mappers, it)
            }
        }
    }

    private fun drawBollingerBands(
        drawer: BollingerBandsDrawer, canvas: Canvas, mapper: ChartMapper, style: BollingerBandsStyle
    ) {
        // The null entries are dropped, and find keeps only the first line with each key, so any
        // duplicate keys are ignored.
        val middleLine =
            drawer.drawerData.lines.values.filterNotNull().find { it.lineKey == BBLineKey.Middle }
        val upperLine =
            drawer.drawerData.lines.values.filterNotNull().find { it.lineKey == BBLineKey.Upper }
        val lowerLine =
            drawer.drawerData.lines.values.filterNotNull().find { it.lineKey == BBLineKey.Lower }

        // A missing line is drawn as an empty shape.
        ChartShapes.drawLineShape(
            canvas, mapper, middleLine?.dataList?.map { it.value } ?: emptyList(),
            linePaint.apply { color = style.bollingerBandsMiddleLineColor }
        )

        // The upper and lower bands share one color, which is set again here because the middle
        // line changed it.
        ChartShapes.drawLineShape(
            canvas, mapper, upperLine?.dataList?.map { it.value } ?: emptyList(),
            linePaint.apply { color = style.bollingerBandsUpperLowerBandsColor }
        )

        ChartShapes.drawLineShape(
            canvas, mapper, lowerLine?.dataList?.map { it.value } ?: emptyList(),
            linePaint.apply { color = style.bollingerBandsUpperLowerBandsColor }
        )
    }
}
