/*
 * Draws x-axis date labels in one of two modes. When display times are supplied, each flagged
 * entry gets a label at its list position. Otherwise at most three tick labels are spread over the
 * visible bars of the default chart data. Both modes size the text to xAxisHeight, clamp its
 * horizontal centre inside the chart content's left and right, and centre it vertically in the
 * axis band above layerModel.bottom. Each label is drawn as a background, then the text.
 * drawAxisLabels is the entry point and picks the mode.
 */
package chart.axis

import android.content.Context
import android.graphics.Canvas
import app.chart.label.ChartMapper
import app.chart.label.TextPainter
import chart.time.DisplayTime
import chart.data2.ChartDataContainer
import chart.layout.ChartLayoutController
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

class XAxisLabelDrawer(context: Context) {

    /**
     * Public so AxisLabelView can set its text style; its text size is adjusted again for every
     * label.
     */
    val textPaint = TextPainter(context)

    private fun drawTimeLabels(
        canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper,
        data: ChartDataContainer, displayTimeList: List<DisplayTime>,
    ) {
        // Iterates over a copy taken while holding the list's monitor.
        synchronized(displayTimeList) {
            displayTimeList.toMutableList().forEachIndexed { i, displayTime ->
                if (!displayTime.isDrawLabel) return@forEachIndexed
                val str = data.formatAxisDate(displayTime.timeKey)
                // A null size means the text cannot be fitted, and that label is skipped.
                textPaint.adjustTextSizeByHeight(layoutModel.xAxisHeight, listOf(str))
                    ?.let { textSize ->
                        val offY = (layoutModel.xAxisHeight - textSize.height) / 2f
                        val point = textSize.getDrawCoordinate(
                            mappers.xMapper.toPixel(i), layoutModel.xAxisHeight - textSize.height,
                        )
                        // Prevent overlap with left and right borders
                        val contentModel = layoutModel.chartContentModel
                        val left = contentModel.left
                        val right = contentModel.right
                        // The centre is first pushed right so the left half fits, then pulled left
                        // so the right half fits, e.g. left 0, right 100, halfWidth 20, x 95 gives
                        // 95 then 80. The last two checks skip the label if clamping leaves the
                        // centre outside the content span.
                        val xOff = point.x.coerceAtLeast(left + textSize.halfWidth)
                            .let { if (it + textSize.halfWidth > right) right - textSize.halfWidth else it }
                            .let { if (right < it) return@forEachIndexed else it }
                            .let { if (left > it) return@forEachIndexed else it }
                        // Kept between 0 and the layer bottom.
                        val yOff = (layoutModel.layerModel.bottom - offY).coerceIn(0f, layoutModel.layerModel.bottom)
                        // draw
                        textPaint.drawBackground(canvas, xOff, yOff, textSize, 8f)
                        textPaint.drawText(canvas, xOff, yOff, str)
                    }
            }
        }
    }

    private fun drawTickLabels(
        canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper,
        data: ChartDataContainer,
    ) {
        // Nothing is drawn when there is no default chart data or no filtered data.
        data.getDefaultChartData()
            ?.filteredChartData
            ?.let { barData ->
                val minValue = mappers.xMapper.getValueRange().minValue
                val maxValue = mappers.xMapper.getValueRange().maxValue
                // Up to 3 X-axis labels are shown at one time
                val maxCount = 3
                // The last usable index is the visible maximum capped by the last bar index, e.g.
                // 50 bars and range 10..60 give min(49, 60) = 49.
                val tickWidth = min(barData.size - 1.toDouble(), maxValue.toDouble())
                // Continuing the example, round((49 - 10) / 3) = 13; round() sends halves to the
                // even value, and a span below 1.5 gives 0, which selects the single-label branch.
                val tickDivide = round((tickWidth - minValue.toDouble()).coerceAtLeast(0.0) / maxCount).toInt()
                // Calculate the label position
                // The boundary between minimum and maximum
                var beforeX = -1f
                var printCount = 0
                if (tickDivide > 0) {
                    val minIndex = max(floor(minValue.toDouble()).toInt(), 0)
                    val maxIndex = ceil(tickWidth).toInt()
                    // Labels fall on multiples of tickDivide counted from index 0, not from
                    // minIndex, e.g. indices 10..49 with step 13 give 13, 26 and 39.
                    for (index in minIndex..maxIndex) {
                        if (index % tickDivide == 0 && printCount in 0 until maxCount) {
                            var xOff: Float = mappers.xMapper.toPixel(index)
                            // draw
                            barData.getData(index)
                                ?.let { bar ->
                                    val str = data.formatAxisDate(bar.time)
                                    val textSize = textPaint.adjustTextSizeByHeight(layoutModel.xAxisHeight, listOf(str))
                                    if (textSize != null) {
                                        val offY = (layoutModel.xAxisHeight - textSize.height) / 2f
                                        xOff = textSize.getDrawCoordinate(xOff, layoutModel.xAxisHeight - textSize.height).x.let {
                                            // Keeps the label's left edge 5 px inside the
                                            // content's left border.
                                            it.coerceAtLeast(layoutModel.chartContentModel.left + textSize.halfWidth + 5)
                                        }.let {
                                            // Prevent overlap with right border area
                                            if (it + textSize.halfWidth > layoutModel.chartContentModel.right) {
                                                layoutModel.chartContentModel.right - textSize.halfWidth
                                            } else it
                                        }.let {
                                            // This runs after the right-border clamp, so pushing a
                                            // label clear of the previous one takes precedence
                                            // over keeping it inside the right border.
                                            if (beforeX != -1f) {
                                                it.coerceAtLeast(beforeX + textSize.halfWidth + 5)
                                            } else it
                                        }
                                        val yOff = (layoutModel.layerModel.bottom - offY).coerceIn(0f, layoutModel.layerModel.bottom)
                                        textPaint.drawBackground(canvas, xOff, yOff, textSize, 5f)
                                        textPaint.drawText(canvas, xOff, yOff, str)
                                        // Update the point currently drawn to maintain a certain interval because it may overlap.
                                        beforeX = xOff + textSize.halfWidth + 5
                                        // Only labels that are actually drawn count, so a bar with
                                        // no data or unfit text does not use up one of the three
                                        // slots.
                                        printCount++
                                    }
                                }
                        }
                    }
                } else {
                    // Only the bar nearest the middle of the visible span gets a label when the
                    // span is too small to divide into steps.
                    val index = max(round((minValue.toDouble() + tickWidth) / 2).toInt(), 0)
                    var xOff: Float = mappers.xMapper.toPixel(index)
                    barData
                        .getData(index)
                        ?.let { bar ->
                            val str = data.formatAxisDate(bar.time)
                            val textSize = textPaint.adjustTextSizeByHeight(layoutModel.xAxisHeight, listOf(str))
                            if (textSize != null) {
                                val offY = (layoutModel.xAxisHeight - textSize.height) / 2f
                                // draw
                                xOff = max(layoutModel.chartContentModel.left, xOff + (textSize.width / 2f))
                                    .coerceAtMost(layoutModel.chartContentModel.right - textSize.width)
                                val yOff = (layoutModel.layerModel.bottom - offY).coerceIn(0f, layoutModel.layerModel.bottom)
                                textPaint.drawBackground(canvas, xOff, yOff, textSize, 5f)
                                textPaint.drawText(canvas, xOff, yOff, str)
                            }
                        }
                }
            }
    }

    // =================================================================================================================
    // Public APIs of XAxisLabelDrawer
    // =================================================================================================================

    fun drawAxisLabels(
        canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper,
        chartData: ChartDataContainer?, displayTimeList: List<DisplayTime>,
    ) {
        // Returns early when the x axis is hidden or there is no data.
        if (!layoutModel.chartLayoutConfig.isShowXAxis) return
        if (null == chartData) return
        // A non-empty display-time list selects time labels; otherwise tick labels are drawn.
        if (displayTimeList.isNotEmpty()) drawTimeLabels(canvas, layoutModel, mappers, chartData, displayTimeList)
        else drawTickLabels(canvas, layoutModel, mappers, chartData)
    }
}
