/*
 * Draws vertical grid lines in one of two modes. When display times are given, each entry flagged
 * for a grid line gets a line at its index's x pixel. Otherwise lines are spread over the data's
 * index range, at a spacing of about a third of the visible span. Nothing is drawn when the config
 * hides vertical lines. Nothing is drawn in data mode when the container or its default filtered
 * data is null.
 */
package chart.grid

import android.graphics.Canvas
import android.graphics.Paint
import app.chart.drawer.drawVerticalLine
import app.chart.label.ChartMapper
import chart.time.DisplayTime
import chart.data2.ChartDataContainer
import chart.layout.ChartLayoutController
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.round

class VerticalGridDrawer {
    private fun drawVerticalLines(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        displayTimeList: List<DisplayTime>,
        linePaint: Paint
    ) {
        synchronized(displayTimeList) {
            // toList iterates a copy, and each entry's position is the x value given to xMapper.
            displayTimeList.toList().forEachIndexed { index, displayTime ->
                if (displayTime.isDrawGridLine) {
                    canvas.drawVerticalLine(
                        mappers.xMapper.toPixel(index), layoutModel, linePaint
                    )
                }
            }
        }
    }

    private fun drawChartDataVerticalLines(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        chartData: ChartDataContainer?,
        linePaint: Paint
    ) {
        // Null at any step of this chain ends drawing.
        val filteredChartData = chartData
            ?.getDefaultChartData()
            ?.filteredChartData
            ?: return
        val xValueRange = mappers.xMapper.getValueRange()

        // Spacing that yields about three lines across the visible x range
        val lineInterval = round((minOf(
            filteredChartData.size - 1.0, xValueRange.maxValue.toDouble()
        ) - xValueRange.minValue.toDouble()).coerceAtLeast(0.0) / 3).toInt()

        // Example: 100 points (last index 99) and a visible range of 10..70 give min(99,70)-10 =
        // 60, then 60/3 = 20. The range is 10..70 and lines fall at 20, 40 and 60. A span under
        // 1.5 rounds to 0 and takes the single-line branch.
        if (lineInterval > 0) {
            // The lower end is clamped to index 0 and the upper end to the last data index; floor
            // and ceil round outward so partly visible indices are included.
            val lineRange = max(floor(xValueRange.minValue.toDouble()).toInt(), 0)..ceil(minOf(
                filteredChartData.size - 1.0, xValueRange.maxValue.toDouble()
            )).toInt()
            for (value in lineRange) {
                // Lines sit on multiples of the interval counted from index 0, not from the start
                // of the range.
                if (value % lineInterval == 0) {
                    canvas.drawVerticalLine(
                        mappers.xMapper.toPixel(value), layoutModel, linePaint
                    )
                }
            }
        } else {
            // When the interval is zero, only one line is drawn, at index 0.
            canvas.drawVerticalLine(
                mappers.xMapper.toPixel(0), layoutModel, linePaint
            )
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
        if (!layoutModel.chartLayoutConfig.isShowVerticalGridLine) {
            return
        }
        // Display times take precedence, so data is used only when the list is empty.
        if (displayTimeList.isNotEmpty()) {
            drawVerticalLines(
                canvas, layoutModel, mappers, displayTimeList, linePaint
            )
            return
        }
        drawChartDataVerticalLines(
            canvas, layoutModel, mappers, chartData, linePaint
        )
    }
}
