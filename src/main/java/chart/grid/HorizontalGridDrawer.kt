/*
 * Draws horizontal grid lines, one for each y-axis value flagged for a line. Each is mapped to
 * pixels and clamped into the content area. Only an empty value list can lead to evenly spaced
 * fallback rows, and only when isDrawDefaultGridLine is set.
 */
package chart.grid

import android.graphics.Canvas
import android.graphics.Paint
import app.chart.drawer.drawHorizontalLine
import app.chart.label.ChartMapper
import chart.layout.ChartLayoutController
import chart.layout.YAxisValue

class HorizontalGridDrawer {

    fun drawGridLine(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        formattedYAxisValues: List<YAxisValue>,
        rowSize: Int,
        isDrawDefaultGridLine: Boolean,
        linePaint: Paint
    ) {
        if (!layoutModel.chartLayoutConfig.isShowHorizontalGridLine) {
            return
        }
        synchronized(formattedYAxisValues) {
            // A non-empty list always returns at the trailing let, since forEach yields Unit, even
            // when the filter left no value to draw.
            formattedYAxisValues.takeIf { it.isNotEmpty() }
                ?.filter { it.isDrawGridLine }
                ?.forEach {
                    canvas.drawHorizontalLine(
                        mappers.yMapper.toPixel(it.value).coerceIn(
                            layoutModel.chartContentModel.top,
                            layoutModel.chartContentModel.bottom
                        ),
                        layoutModel,
                        linePaint
                    )
                }
                ?.let { return }
            if (!isDrawDefaultGridLine) {
                return
            }
            // Evenly spaced rows when no axis values are available
            val innerMapRowHeight = mappers.yMapper.getPixelRange().diff / rowSize
            // Example: pixel range diff 400 and rowSize 4 give a row height of 100, so lines fall
            // at min+0, 100, 200, 300 and 400. Each is capped at bottom minus 5 so the last line
            // stays inside the content.
            for (row in 0..rowSize) {
                val yPos = (innerMapRowHeight * row + mappers.yMapper.getPixelRange().minValue.toDouble()).toFloat().coerceAtMost(
                    layoutModel.chartContentModel.bottom - 5f
                )
                canvas.drawHorizontalLine(yPos, layoutModel, linePaint)
            }
        }
    }
}
