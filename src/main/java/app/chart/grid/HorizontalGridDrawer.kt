/*
 * Draws horizontal grid lines either at the formatted y-axis values flagged for a grid line or,
 * when there are no values at all and the flag allows it, at evenly spaced default rows. Nothing
 * is drawn when the layout config hides horizontal grid lines.
 */
package app.chart.grid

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

        layoutModel.run {
            // Holds the y-axis value list's lock while reading it, so code that synchronizes on
            // the same list cannot change it mid-loop.
            synchronized(formattedYAxisValues) {
                val crossHairHighlightForDraw = formattedYAxisValues.takeIf { it.isNotEmpty() }

                // A non-empty list with no flagged values draws nothing; the default rows are used
                // only when the list is empty.
                if (crossHairHighlightForDraw != null) {
                    // Each value maps to a y pixel that is clamped to the content top and bottom,
                    // so an off-scale value draws on the nearer edge.
                    crossHairHighlightForDraw.filter { it.isDrawGridLine }.forEach { yAxisValue ->
                        canvas.drawHorizontalLine(
                            mappers.yMapper.toPixel(yAxisValue.value)
                                .coerceIn(
                                    chartContentModel.top,
                                    chartContentModel.bottom,
                                ),
                            layoutModel,
                            linePaint,
                        )
                    }
                } else {
                    if (isDrawDefaultGridLine) {
                        // Example: a pixel range starting at 0 with diff 400 and rowSize 4 gives
                        // rowRatio 100 and lines at 0, 100, 200, 300 and 400, each capped at the
                        // content bottom minus 5.
                        val yRange = mappers.yMapper.getPixelRange().diff
                        val rowRatio = yRange / rowSize
                        for (i in 0..rowSize) {
                            canvas.drawHorizontalLine(
                                (mappers.yMapper.getPixelRange().minValue.toDouble() + i * rowRatio).toFloat()
                                    .coerceAtMost(chartContentModel.bottom - 5),
                                layoutModel,
                                linePaint,
                            )
                        }
                    }
                }
            }
        }
    }
}
