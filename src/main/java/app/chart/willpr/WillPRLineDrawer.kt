package app.chart.willpr

import android.content.Context
import android.graphics.Canvas
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import app.indicator.data.WillPrtiData
import app.indicator.state.WillPrState
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.WillPrLineKey
import chart.layout.ChartLayoutController

class WillPRLineDrawer(
    context: Context,
    state: WillPrState
) : AbstractIndicatorDrawer<WillPrState, WillPrLineKey, WillPrtiData>(state = state, context = context) {
    override val drawerData: WillPrtiData
        get() = (dataWrapper.data as WillPrtiData)

    protected override val dataWrapper = TiDataWrapper<WillPrLineKey, WillPrtiData>(WillPrtiData())

    private val paint = PaintFactory.PaintBuilder.LINE.build(context)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // Without a willPR style nothing is drawn, not even the Will %R line.
        val strokeStyle = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.willPR ?: return

        clipChart(canvas, layoutModel) {
            drawerData.lines.filterNotNull().forEach { line ->
                val strokeColor = when (line.lineKey as? WillPrLineKey) {
                    WillPrLineKey.WillPrLine -> strokeStyle.color
                    // The SMA line is drawn only while isShowSMA is set. A null colour skips the
                    // line entirely.
                    WillPrLineKey.SmaLine -> if (state.isShowSMA) {
                        strokeStyle.smaColor
                    } else null
                    // A key that is not a WillPrLineKey gets no colour, so that line is never
                    // drawn.
                    null -> null
                }
                if (strokeColor != null) {
                    val wras = line.dataList.map { candlePart ->
                        candlePart.value
                    }
                    // One Paint is shared by all lines, so its colour must be set before each
                    // draw.
                    paint.color = strokeColor
                    ChartShapes.drawLineShape(canvas, mappers, wras, paint)
                }
            }
        }
    }
}
