/*
 * Draws the crosshair's date label in the x-axis band and its vertical line. drawLabel truncates
 * the index to a bar, then fits, clamps and paints that bar's formatted time. drawLine maps the
 * unsnapped index, so the line can fall between bars. setChartStyle restyles both for later draws.
 */
package app.chart.crosshair

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import app.chart.drawer.drawVerticalLine
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory.PaintBuilder
import app.chart.label.TextPainter
import chart.data2.ChartDataContainer
import chart.layout.ChartLayoutController
import chart.style.CrossValueStyle
import kotlin.ranges.coerceAtLeast

class AxisLabelDrawer(private val context: Context) {

    private val textPainter = TextPainter(context)
    private var linePaint = PaintBuilder.build(context) { setColor(Color.RED) }

    fun drawLabel(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper, data: ChartDataContainer, x: Double) {
        if (x.isNaN() || !layoutModel.chartLayoutConfig.isShowXAxis) return
        // Truncates toward zero, so x = 3.7 labels bar 3.
        val safeX = x.toInt()
        val bar = data.getDefaultChartData()?.filteredChartData?.getData(safeX) ?: return
        val date = data.formatDate(bar.time)
        val textRect = textPainter.adjustTextSizeByHeight(layoutModel.xAxisHeight, listOf(date)) ?: return
        // Centres the text vertically in the axis band: an axis height of 40 and a text height of
        // 24 give 8.
        val marginY = (layoutModel.xAxisHeight - textRect.height) / 2F
        val marginX = textRect.halfWidth + 10F
        val pt =
            textRect.getDrawCoordinate(mappers.xMapper.toPixel(safeX), layoutModel.xAxisHeight - textRect.height)

        // Keeps the label box inside the content. marginX is half the text width plus 10, so with
        // halfWidth 30 the centre stays at least 40 right of the content's left edge. Once the
        // text would cross the right edge, the centre is pinned 40 left of it.
        val xPos = pt.x.coerceAtLeast(layoutModel.chartContentModel.left + marginX)
            .let { baseX ->
                if (baseX + textRect.halfWidth > layoutModel.chartContentModel.right) {
                    layoutModel.chartContentModel.right - marginX  // 確保不超出圖表右邊界
                } else baseX
            }
        val yPos = (layoutModel.layerModel.bottom - marginY).coerceAtLeast(0F)
        // The background covers the whole axis band and is 1 px wider than the margins on each
        // side. It is painted before the text so the text sits on top.
        textPainter.drawBackground(
            canvas,
            RectF(
                xPos - marginX - 1F,
                layoutModel.chartContentModel.bottom,
                xPos + marginX + 1F,
                layoutModel.layerModel.bottom
            )
        )
        textPainter.drawText(canvas, xPos, yPos, date)
    }

    fun drawLine(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper, x: Double) {
        if (x.isNaN()) return
        canvas.drawVerticalLine(mappers.xMapper.toPixel(x), layoutModel, linePaint)
    }

    fun setChartStyle(style: CrossValueStyle?) {
        textPainter.setTextStyle(style?.textStyle)
        style?.lineStyle?.run {
            linePaint = PaintBuilder.build(context) {
                setColor(this@run.color)
                setPathEffect(this@run.effect)
                setStrokeWidth(this@run.lineWidth)
            }
        }
    }
}
