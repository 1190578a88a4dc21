/*
 * Draws translucent triangular arrows on the inner left and right edges of the chart content area
 * when more data lies beyond the visible x-range, and tests whether a touch lands on one of them.
 * draw clips to the chart and calls drawScrollingIndicators. Drawing and hit-testing both rebuild
 * the triangles from the current layout through createIndicator, so a touch is tested against the
 * same shape that was drawn. Nothing appears or responds unless drawScrollingIndicator is true and
 * chartData yields filtered default data. A chart style can recolour the arrows.
 */
package app.chart.drawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import chart.data2.ChartDataContainer
import chart.layout.ChartLayoutController
import app.chart.style.ChartStyle

class ScrollArrowOverlay(context: Context) : BaseChartRenderer(context) {

    /**
     * Defaults to a semi-transparent grey, and postSetChartStyle replaces it only when the style
     * supplies a colour.
     */
    private val scrollingIndicatorPaint =
        PaintFactory.createFillPaint(Color.parseColor("#AA787878"))

    /**
     * While this is null, or has no default filtered data, no arrow is drawn and every touch test
     * returns false.
     */
    var chartData: ChartDataContainer? = null

    var drawScrollingIndicator = false

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) =
        clipChart(canvas, layoutModel) {
            drawScrollingIndicators(canvas, layoutModel, mappers)
        }

    fun isInsideLeftArrow(
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        touch: PointF
    ): Boolean = isInsideArrow(layoutModel, mappers, true, touch)

    fun isInsideRightArrow(
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        touch: PointF
    ): Boolean = isInsideArrow(layoutModel, mappers, false, touch)

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        super.postSetChartStyle(chartStyle)
        // If the style has no colour, the paint keeps its previous colour instead of resetting to
        // the default grey.
        chartStyle.baseStyle?.scrollingIndicatorColor?.let(scrollingIndicatorPaint::setColor)
    }

    private fun drawScrollingIndicators(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper
    ) {
        if (!drawScrollingIndicator) {
            return
        }

        val chartData = chartData?.getDefaultChartData()?.filteredChartData ?: return
        val xRange = mappers.xMapper.getValueRange()

        // The right arrow shows while the visible maximum x is below the number of filtered
        // points. For example, with 100 points, a maximum of 80 shows it and a maximum of 100
        // hides it.
        if (xRange.maxValue.toDouble() < chartData.size) {
            drawIndicator(canvas, createRightIndicator(layoutModel))
        }

        // The left arrow shows only while the visible minimum x is above -0.5. For example, a
        // minimum of 10 shows it and a minimum of -0.5 hides it.
        if (xRange.minValue.toDouble() > -.5) {
            drawIndicator(canvas, createLeftIndicator(layoutModel))
        }
    }

    private fun createLeftIndicator(layoutModel: ChartLayoutController) =
        createIndicator(layoutModel, true)

    private fun createRightIndicator(layoutModel: ChartLayoutController) =
        createIndicator(layoutModel, false)

    private fun drawIndicator(canvas: Canvas, indicator: Indicator?) {
        indicator?.createPath()?.let {
            canvas.drawPath(it, scrollingIndicatorPaint)
        }
    }

    /**
     * Any exception while reading the layout becomes null, so nothing is drawn or hit. The height
     * is 10% of the content height clamped to 40..55, so 300 gives 40 and 800 gives 55. The
     * triangle spans 1.6 × height, centred vertically. Its apex sits one height inward from the
     * edge and its base one more height inward, so it points outward. For example, with an edge at
     * 100 and height 40, the left apex is at x 140 and the base at x 180.
     */
    private fun createIndicator(
        layoutModel: ChartLayoutController,
        left: Boolean
    ): Indicator? =
        kotlin.runCatching {
            val centerY =
                (layoutModel.chartContentModel.top + layoutModel.chartContentModel.bottom) * .5f
            val maxHeight = layoutModel.chartContentModel.height * .1f
            val height = maxHeight.coerceIn(40f, 55f)

            val top = centerY - height * .8f
            val bottom = centerY + height * .8f

            val useLeftYAxis = layoutModel.chartLayoutConfig.isUseLeftYAxis

            // The left edge is the end of the left y-axis when that axis is used, else the
            // content's left. The right edge is the content's right, or the start of the y-axis
            // when that axis sits on the right.
            val x = if (left)
                (if (useLeftYAxis) layoutModel.yAxisEnd else layoutModel.chartContentModel.left) + height
            else
                (if (useLeftYAxis) layoutModel.chartContentModel.right else layoutModel.yAxisStart) - height
            val offsetX = x + if (left) height else -height

            Indicator(
                p0 = PointF(x, centerY),
                p1 = PointF(offsetX, top),
                p2 = PointF(offsetX, bottom)
            )
        }.getOrNull()

    private fun isInsideArrow(
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        left: Boolean,
        touch: PointF
    ): Boolean {
        // This repeats the drawing conditions, so an arrow that is not shown never captures a
        // touch.
        if (!drawScrollingIndicator) {
            return false
        }

        val chartData = chartData?.getDefaultChartData()?.filteredChartData ?: return false
        val xRange = mappers.xMapper.getValueRange()

        val indicator = when {
            left && xRange.minValue.toDouble() > -.5 -> createLeftIndicator(layoutModel)
            !left && xRange.maxValue.toDouble() < chartData.size -> createRightIndicator(layoutModel)
            else -> null
        }

        return indicator?.isInsideIndicator(touch) ?: false
    }

    /**
     * p0 is the apex, and p1 and p2 are the top and bottom corners of the base.
     */
    private data class Indicator(
        private val p0: PointF,
        private val p1: PointF,
        private val p2: PointF
    ) {

        /**
         * The sign of this cross product tells which side of the line through ref1 and ref0 the
         * touch lies on; zero means it lies on that line.
         */
        private fun sign(touch: PointF, ref0: PointF, ref1: PointF) =
            (touch.x - ref1.x) * (ref0.y - ref1.y) - (ref0.x - ref1.x) * (touch.y - ref1.y)

        /**
         * The outline runs p0, p1, p2 and closes back to p0.
         */
        fun createPath() = Path().apply {
            listOf(p0, p1, p2).forEachIndexed { i, p ->
                if (i == 0) {
                    moveTo(p.x, p.y)
                } else {
                    lineTo(p.x, p.y)
                }
            }
            close()
        }

        fun isInsideIndicator(touch: PointF): Boolean {
            val d0 = sign(touch, p0, p1)
            val d1 = sign(touch, p1, p2)
            val d2 = sign(touch, p2, p0)

            // check whether touch position is inside triangle or not
            val hasNeg = (d0 < 0) || (d1 < 0) || (d2 < 0)
            val hasPos = (d0 > 0) || (d1 > 0) || (d2 > 0)
            // A zero from a point on an edge counts as neither sign, so edges count as inside.
            // Only mixed signs reject, so the winding of the vertices does not matter.
            return !(hasNeg && hasPos)
        }

    }

}
