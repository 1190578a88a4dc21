/*
 * Draws translucent triangular arrows at the left and right of the chart content area when the
 * visible x range does not cover the data, and hit-tests touches against those same arrows.
 * Drawing and hit testing both compare the x mapper's value range with the size of `chartData`'s
 * filtered data. Both rebuild the arrow geometry from the layout on each call, so the tested shape
 * always matches the drawn one. Nothing is drawn or hit while `drawScrollingIndicator` is false or
 * `chartData` has no filtered data. The fill starts as a fixed translucent gray and is replaced by
 * the style's scrolling indicator color.
 */
package app.chart.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import app.chart.style.ChartStyle
import app.highlight.ChartMapper
import app.highlight.PaintFactory
import chart.data.LayoutModel
import chart.data2.ChartDataContainer

class ScrollIndicatorDrawer(context: Context) : ChartDrawer(context) {
    private val indicatorPaint = PaintFactory.createFillPaint(Color.parseColor("#AA787878"))
    /**
     * Both this flag and `chartData` must be set before any arrow is drawn or detected.
     */
    var drawScrollingIndicator: Boolean = false

    var chartData: ChartDataContainer? = null

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) = clipChart(
        canvas,
        layoutModel
    ) {
        drawIndicators(canvas, layoutModel, mappers)
    }

    private fun drawIndicators(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        if (drawScrollingIndicator) {
            // Only the size of the filtered data is used, as the count of x positions compared
            // against the range.
            val baseData = chartData?.defaultChartData?.filteredChartData ?: return
            val xMapper = mappers.xMapper
            xMapper.valueRange.let {
                // The right arrow shows when the visible range ends before the data size, e.g.
                // `maxValue` 80 with 100 items. The left arrow shows when `minValue` is above
                // -0.5, e.g. 10, so a range starting at -0.5 or lower gets no left arrow.
                if (it.maxValue.toDouble() < baseData.size) {
                    drawIndicator(canvas, createRightArrow(layoutModel))
                }
                if (it.minValue.toDouble() > -0.5) {
                    drawIndicator(canvas, createLeftArrow(layoutModel))
                }
            }
        }
    }

    private fun drawIndicator(canvas: Canvas, indicator: Indicator?) {
        if (null == indicator) return
        val path = indicator.createPath()
        canvas.drawPath(path, indicatorPaint)
    }

    private fun createLeftArrow(layoutModel: LayoutModel): Indicator? {
        return createArrow(layoutModel, true)
    }

    private fun createRightArrow(layoutModel: LayoutModel): Indicator? {
        return createArrow(layoutModel, false)
    }

    private fun createArrow(layoutModel: LayoutModel, left: Boolean): Indicator? {
        // Any exception while building the geometry yields null, which both `drawIndicator` and
        // `hitTestArrow` treat as no arrow.
        return runCatching {
            val area = layoutModel.chartContentModel
            val middleY = (area.top + area.bottom) / 2
            // The arrow size is 10% of the content height, clamped to the range 40 to 55. For
            // example, a height of 300 gives 30, which is raised to 40.
            val height = (layoutModel.chartContentModel.height * 0.1F).coerceIn(
                40F,
                55F
            )
            // Each half spans 80% of the size, so the base is 1.6 times the size tall; with a size
            // of 40, the base corners sit 32 above and 32 below the middle.
            val halfHeight = height * 0.8F
            val minY = middleY - halfHeight
            val maxY = middleY + halfHeight
            val useL: Boolean = layoutModel.chartLayoutConfig.isUseLeftYAxis
            // The tip is inset by one size from the inner edge. For the left arrow that edge is
            // `yAxisEnd` or `area.left`, and for the right arrow it is `area.right` or
            // `yAxisStart`, chosen by whether the left y-axis is used.
            val startX = if (left) {
                (if (useL) layoutModel.yAxisEnd else area.left) + height
            } else {
                (if (useL) area.right else layoutModel.yAxisStart) - height
            }
            // `p0` is the tip at middle height, and `p1` and `p2` form the base one size further
            // inward, so the left arrow points left and the right arrow points right.
            Indicator(
                PointF(startX, middleY),
                PointF(
                    if (left) {
                        startX + height
                    } else {
                        startX - height
                    },
                    minY
                ),
                PointF(
                    if (left) {
                        startX + height
                    } else {
                        startX - height
                    },
                    maxY
                )
            )
        }.getOrNull()
    }

    fun isInsideLeftArrow(layoutModel: LayoutModel, mappers: ChartMapper, touch: PointF) =
        hitTestArrow(layoutModel, mappers, true, touch)

    fun isInsideRightArrow(layoutModel: LayoutModel, mappers: ChartMapper, touch: PointF) =
        hitTestArrow(layoutModel, mappers, false, touch)

    /**
     * Repeats the visibility checks of `drawIndicators`, so a touch only counts on an arrow that
     * would currently be drawn.
     */
    private fun hitTestArrow(
        layoutModel: LayoutModel, mappers: ChartMapper, isLeft: Boolean, touch: PointF
    ): Boolean {
        if (drawScrollingIndicator) {
            val baseData = chartData?.defaultChartData?.filteredChartData ?: return false
            val xMapper = mappers.xMapper
            val indicator = xMapper.valueRange.let {
                if (isLeft && it.minValue.toDouble() > -0.5) {
                    createLeftArrow(layoutModel)
                } else if (!isLeft && it.maxValue.toDouble() < baseData.size) {
                    createRightArrow(layoutModel)
                } else {
                    null
                }
            }
            return indicator?.isInsideIndicator(touch) ?: false
        }
        return false
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        // A base style's color overrides the initial gray; without a base style the current color
        // is kept.
        super.postSetChartStyle(chartStyle)
        chartStyle.baseStyle?.let { style ->
            indicatorPaint.color = style.scrollingIndicatorColor
        }
    }

    /**
     * Triangle with tip `p0` and base corners `p1` and `p2`, as built by `createArrow`.
     */
    private data class Indicator(
        val p0: PointF,
        val p1: PointF,
        val p2: PointF,
    ) {
        // Signed area of the triangle (point, pointA, pointB); its sign tells which side of the edge the point is on
        private fun crossProduct(point: PointF, pointA: PointF, pointB: PointF): Float {
            return (point.x - pointB.x) * (pointA.y - pointB.y) - (pointA.x - pointB.x) * (point.y - pointB.y)
        }

        fun createPath(): Path {
            val path = Path()
            // The first point starts the path and the others are joined by lines; `close` adds the
            // edge back to `p0`.
            listOf(p0, p1, p2).forEachIndexed { index, point ->
                if (index == 0) {
                    path.moveTo(point.x, point.y)
                } else {
                    path.lineTo(point.x, point.y)
                }
            }
            path.close()
            return path
        }

        /**
         * A point is inside when the three edge cross products never have opposite signs, which
         * works for either winding order. Zero values are ignored, so a touch exactly on an edge
         * counts as inside.
         */
        fun isInsideIndicator(touch: PointF): Boolean {
            val d1 = crossProduct(touch, p0, p1)
            val d2 = crossProduct(touch, p1, p2)
            val d3 = crossProduct(touch, p2, p0)

            val hasNegative = d1 < 0 || d2 < 0 || d3 < 0
            val hasPositive = d1 > 0 || d2 > 0 || d3 > 0

            return !(hasNegative && hasPositive)
        }
    }
}
