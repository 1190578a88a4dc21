/*
 * Draws vertical grid lines from one of two sources. If the display-time list is non-empty, each
 * flagged entry gets a line at its own index. Otherwise the lines come from the chart data's
 * filtered points, placed at indices that are multiples of an interval of about a third of the
 * visible span. Nothing is drawn when the layout config hides vertical lines, or when the list is
 * empty and there is no filtered data.
 */
package app.chart.grid

import android.graphics.Canvas
import android.graphics.Paint
import app.chart.drawer.drawVerticalLine
import app.chart.label.ChartMapper
import chart.layout.ChartLayoutController
import chart.data2.ChartDataContainer
import chart.time.DisplayTime
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.round

class VerticalGridDrawer {

    fun drawVerticalLines(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        displayTimeList: List<DisplayTime>,
        linePaint: Paint
    ) {
        synchronized(displayTimeList) {
            // Iterates a copy taken under the lock; each line's position is the entry's list index
            // mapped through xMapper.
            displayTimeList.toList().withIndex().forEach { (index, displayTime) ->
                if (displayTime.isDrawGridLine) {
                    val xPixel = mappers.xMapper.toPixel(index)
                    canvas.drawVerticalLine(xPixel, layoutModel, linePaint)
                }
            }
        }
    }

    fun drawVerticalLinesFromChartData(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        chartData: ChartDataContainer?,
        linePaint: Paint,
    ) {
        val filteredChartData = chartData?.getDefaultChartData()?.filteredChartData
        if (filteredChartData != null) {

            // Split the visible range into about 3 intervals; eg. [0, 5, 10, 15]
            // The start index is never negative
            val xValueRange = mappers.xMapper.getValueRange()
            val lowerBound = xValueRange.minValue.toDouble()
            val upperBound = minOf(filteredChartData.size - 1.0, xValueRange.maxValue.toDouble())

            // round rounds halves to even, so a span of 7.5 gives 2.5 and an interval of 2. A span
            // of at most 1.5, or an upper bound below the lower one, gives 0.
            val interval = round((upperBound - lowerBound).coerceAtLeast(0.0) / 3).toInt()

            if (interval > 0) {
                val startIndex = floor(lowerBound).toInt().coerceAtLeast(0)
                val endIndex = ceil(upperBound).toInt()
                for (i in startIndex..endIndex) {
                    // The test uses absolute multiples of the interval, not offsets from
                    // startIndex. For example, a visible range of 2.4 to 13.7 over 10 points gives
                    // an upper bound of 9, an interval of round(2.2) = 2, and lines at 2, 4, 6 and
                    // 8.
                    if (i % interval == 0) {
                        val xPixel = mappers.xMapper.toPixel(i)
                        canvas.drawVerticalLine(xPixel, layoutModel, linePaint)
                    }
                }
            } else {
                // When the span is too narrow, a single line is drawn at the pixel of index 0,
                // whatever part of the data is visible.
                canvas.drawVerticalLine(mappers.xMapper.toPixel(0), layoutModel, linePaint)
            }
        }
    }

    fun drawGridLine(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        chartData: ChartDataContainer?,
        displayTimeList: List<DisplayTime>,
        linePaint: Paint
    ) {
        if (!layoutModel.chartLayoutConfig.isShowVerticalGridLine) return
        if (displayTimeList.isNotEmpty()) {
            drawVerticalLines(
                canvas,
                layoutModel,
                mappers,
                displayTimeList,
                linePaint,
            )
        } else {
            drawVerticalLinesFromChartData(
                canvas,
                layoutModel,
                mappers,
                chartData,
                linePaint,
            )
        }
    }
}
