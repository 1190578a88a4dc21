/*
 * Stateless helpers that map chart values through a ChartMapper into canvas shapes: OHLC bars,
 * candlesticks, dots, lines, gradient-filled areas and an RSI band. TrackedPath is a Path that
 * also records its moveTo/lineTo points, so callers can read the end points and build closed
 * outlines by appending another path in reverse. buildPath is the shared route from a value list
 * to a TrackedPath; line, dot and filled-area drawing all go through it. The bar and candle loops
 * walk the visible x value range plus one index and skip indices that have no data.
 */
package app.chart.label

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import app.chart.label.PaintFactory.PaintBuilder
import com.talrotia.chart.library.data.OriginalChartValues
import kotlin.ranges.coerceAtLeast

object ChartShapes {
    /**
     * Points are recorded in call order only through moveTo, lineTo and reset. Geometry added in
     * other ways, such as set() in joinPath, leaves the list untouched.
     */
    class TrackedPath(vararg _points: PointF) : Path() {

        private val points = ArrayList<PointF>()
        /**
         * Set by buildPath when exactly one valid value produced a vertical segment;
         * drawFilledArea draws that case without a fill.
         */
        var isSingleLine: Boolean = false

        /**
         * Both throw NoSuchElementException when no point has been recorded.
         */
        fun first(): PointF = points.first()
        fun last(): PointF = points.last()

        /**
         * Constructor points are only recorded, not drawn, because no moveTo/lineTo is issued.
         * basePath's result therefore lists two points but has an empty outline, and joinPath uses
         * only those points.
         */
        init {
            points.clear()
            points.addAll(_points)
        }

        /**
         * Flat copy at yBottom spanning the first to the last x, used as the closing edge of a
         * filled area.
         */
        fun basePath(yBottom: Float) = TrackedPath(PointF(first().x, yBottom), PointF(last().x, yBottom))

        fun getPoints() = points.toList()

        /**
         * Copies this outline, then draws lines through the other path's points from last to
         * first, and close() returns to this path's start. For example, line A→B joined with its
         * base gives A→B→(B.x, bottom)→(A.x, bottom)→A. The result's point list holds only the
         * appended points.
         */
        fun joinPath(path: TrackedPath): TrackedPath {
            val joinedPath = TrackedPath()
            joinedPath.set(this)
            path.getPoints()
                .reversed()
                .forEach { joinedPath.lineTo(it.x, it.y) }
            joinedPath.close()
            return joinedPath
        }

        override fun lineTo(x: Float, y: Float) {
            points.add(PointF(x, y))
            super.lineTo(x, y)
        }

        override fun moveTo(x: Float, y: Float) {
            points.add(PointF(x, y))
            super.moveTo(x, y)
        }

        /**
         * Clearing the list here keeps a reused path from reporting stale points.
         */
        override fun reset() {
            this.points.clear()
            super.reset()
        }
    }

    @JvmStatic
    fun createGradientDrawable(colors: List<Int>) = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors.toIntArray()).apply {
        gradientType = GradientDrawable.LINEAR_GRADIENT
        shape = GradientDrawable.RECTANGLE
    }

    @JvmStatic
    fun createPathFromData(mapper: ChartMapper, pY: Float): TrackedPath =
        TrackedPath().apply {
            // A horizontal line at pY across the whole x pixel range, with both ends recorded as
            // points.
            moveTo(mapper.xMapper.getPixelRange().minValue, pY)
            lineTo(mapper.xMapper.getPixelRange().maxValue, pY)
        }

    @JvmStatic
    fun drawBarShape(context: Context, canvas: Canvas, mapper: ChartMapper, data: List<OriginalChartValues>, upColor: Int, downColor: Int) {
        // Half a bar's width, since the ticks and bodies extend this far on each side of pX.
        val barWidth = getBarWidth(mapper.xMapper)
        val paint = PaintBuilder.build(context) { setColor(upColor) }

        // A range whose max does not exceed its min draws nothing. The +1 adds one index past the
        // visible maximum, and getOrNull skips indices outside the data.
        mapper.xMapper.getValueRange()
            .takeIf { it.maxValue > it.minValue }
            ?.run {
                (minValue.toInt()..maxValue.toInt().plus(1))
                    .forEach { index ->
                        data.getOrNull(index)?.run {
                            val pX = mapper.xMapper.toPixel(index)
                            val ptOpen = mapper.yMapper.toPixel(open)
                            val ptHigh = mapper.yMapper.toPixel(high)
                            val ptLow = mapper.yMapper.toPixel(low)
                            val ptClose = mapper.yMapper.toPixel(close)
                            // Equal open and close count as up.
                            paint.color = if (open > close) downColor else upColor
                            canvas.drawLine(pX, ptHigh, pX, ptLow, paint)                       // draw basic line
                            canvas.drawLine(pX - barWidth, ptOpen, pX, ptOpen, paint)    // draw open price
                            canvas.drawLine(pX, ptClose, pX + barWidth, ptClose, paint)  // draw close price
                        }
                    }
            }
    }

    @JvmStatic
    fun drawCandleStickShape(
        context: Context,
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<OriginalChartValues>,
        lineWidth: Float,
        upColor: Int,
        downColor: Int
    ) {
        // upPaint draws the wicks and is recoloured for each candle. downPaint, built with upColor
        // and lineWidth, draws bodies with open <= close. greenPaint, filled with downColor, draws
        // bodies with open > close.
        val barWidth = getBarWidth(mapper.xMapper)
        val upPaint = PaintBuilder.build(context) { setColor(upColor) }
        val downPaint = PaintBuilder.build(context) {
            setColor(upColor)
            setStrokeWidth(lineWidth)
        }
        val greenPaint = PaintFactory.createFillPaint(downColor)

        mapper.xMapper.getValueRange()
            .takeIf { it.maxValue > it.minValue }
            ?.run {
                (minValue.toInt()..maxValue.toInt() + 1).forEach { index ->
                    data.getOrNull(index)?.run {
                        val pX = mapper.xMapper.toPixel(index)
                        var pYOpen = mapper.yMapper.toPixel(open)
                        val pYHigh = mapper.yMapper.toPixel(high)
                        val pYLow = mapper.yMapper.toPixel(low)
                        var pYClose = mapper.yMapper.toPixel(close)
                        val selectedPaint = if (open > close) {
                            upPaint.color = downColor
                            greenPaint
                        } else {
                            upPaint.color = upColor
                            // Assuming a mapper that gives higher prices smaller y, after this
                            // swap pYOpen is always the body's upper pixel and pYClose its lower
                            // one. For example, open 10 → y 100 and close 12 → y 80 become pYOpen
                            // 80 and pYClose 100.
                            pYClose = pYOpen.also { pYOpen = pYClose }
                            downPaint
                        }
                        // Each wick is drawn only when it reaches beyond the body.
                        if (pYHigh < pYOpen) canvas.drawLine(pX, pYHigh, pX, pYOpen, upPaint)       // draw top line
                        if (pYLow > pYClose) canvas.drawLine(pX, pYLow, pX, pYClose, upPaint) // draw bot line
                        canvas.drawRect(pX - barWidth, pYClose, pX + barWidth, pYOpen, selectedPaint) // draw open to close
                    }
                }
            }
    }

    /**
     * A dot is drawn at every recorded point. A single valid value records two points, so it also
     * gets a dot at the bottom of the y pixel range.
     */
    @JvmStatic
    fun drawDottedLineShape(canvas: Canvas, mapper: ChartMapper, data: List<Number>, radius: Float, dotPaint: Paint) =
        buildPath(mapper, data).getPoints()
            .forEach {
                canvas.drawCircle(it.x, it.y, radius, dotPaint)
            }

    @JvmStatic
    fun drawGradientAreaShape(
        context: Context,
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        singleLineColor: Int,
        linePaint: Paint?,
        fillDrawable: Drawable?
    ) {
        // The clip applies only between save and restoreToCount, so later drawing is unclipped.
        // The drawable paints with whatever bounds the caller gave it.
        drawFilledArea(context, canvas, mapper, data, singleLineColor, linePaint) { targetCanvas, fillPath ->
            val save = targetCanvas.save()
            targetCanvas.clipPath(fillPath)
            fillDrawable?.draw(targetCanvas)
            targetCanvas.restoreToCount(save)
        }
    }

    @JvmStatic
    fun drawLineShape(canvas: Canvas, mapper: ChartMapper, data: List<Number>, linePaint: Paint) {
        canvas.drawPath(buildPath(mapper, data), linePaint)
    }

    @JvmStatic
    fun drawRSITiTunnelShape(
        canvas: Canvas,
        mappers: ChartMapper,
        benchmark1: Double,
        benchmark2: Double,
        benchmarkPaint: Paint,
        benchmark50Paint: Paint,
        tunnelPaint: Paint
    ) {
        // The 50 midline is drawn first, then the band between the two benchmark levels.
        canvas.drawPath(
            createPathFromData(mappers, mappers.yMapper.toPixel(50.0)),
            benchmark50Paint
        )
        drawTunnel(
            canvas,
            createPathFromData(mappers, mappers.yMapper.toPixel(benchmark1)),
            createPathFromData(mappers, mappers.yMapper.toPixel(benchmark2)),
            benchmarkPaint,
            tunnelPaint
        )
    }

    // A single valid value becomes a vertical line down to the bottom; otherwise the valid values are joined.
    private fun buildPath(mappers: ChartMapper, data: List<Number>): TrackedPath =
        data.indexOfFirst { !it.toDouble().isNaN() }
            .run { Pair(this, data.indexOfLast { !it.toDouble().isNaN() }) }
            .run {
                // Equal first and last valid indices mean exactly one valid value. If every value
                // is NaN, both are -1 and the else branch yields a path with no points.
                if (first == second && first != -1) {
                    data.getOrNull(first)?.run {
                        val pX = mappers.xMapper.toPixel(first)
                        val pYHigh = mappers.yMapper.toPixel(this)
                        TrackedPath().apply {
                            reset()
                            moveTo(pX, pYHigh)
                            lineTo(pX, mappers.yMapper.getPixelRange().maxValue)
                            isSingleLine = true
                        }
                    }
                } else {
                    mappers.xMapper.getValueRange()
                        .takeIf { it.maxValue > it.minValue }
                        ?.run { ((minValue - 1.5).toInt()..(maxValue + 1.5).toInt() + 1) }
                        ?.run {
                            TrackedPath().apply {
                                reset()
                                var pointCount = 0
                                forEach { iter ->
                                    data.getOrNull(iter)
                                        ?.takeUnless { it is Double && it.isNaN() }
                                        ?.let {
                                            val pX = mappers.xMapper.toPixel(iter)
                                            val pYHigh = mappers.yMapper.toPixel(it)
                                            // The first drawn value starts the path and every
                                            // later one continues it, so NaN gaps are bridged
                                            // rather than broken.
                                            when (pointCount) {
                                                0 -> moveTo(pX, pYHigh)
                                                else -> lineTo(pX, pYHigh)
                                            }
                                            pointCount++
                                        }
                                }
                                isSingleLine = false
                            }
                        }
                }

            } ?: TrackedPath()

    @JvmStatic
    private fun drawTunnel(canvas: Canvas, path1: TrackedPath, path2: TrackedPath, linePaint: Paint, tunnelPath: Paint) {
        // The fill runs along path1 forward and path2 backward to close the band. It is drawn
        // first so both boundary lines sit on top.
        canvas.drawPath(path1.joinPath(path2), tunnelPath)
        canvas.drawPath(path1, linePaint)
        canvas.drawPath(path2, linePaint)
    }

    @JvmStatic
    private fun drawFilledArea(
        context: Context,
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        singleLineColor: Int,
        linePaint: Paint?,
        drawFilledAreaCallback: (canvas: Canvas, fillPath: Path) -> Unit
    ) {
        if (data.isEmpty()) return

        val averagePaint = PaintBuilder.build(context) { setColor(singleLineColor) }
        val path = buildPath(mapper, data)

        // A single valid value is drawn as a line in singleLineColor, with no fill and without
        // linePaint.
        if (path.isSingleLine) {
            canvas.drawPath(path, averagePaint)
            return
        }
        // No points means all values were NaN or the x range was degenerate, so nothing is drawn.
        if (path.getPoints().isEmpty()) return

        // Closes the polyline down to the bottom of the y pixel range, between its first and last
        // x.
        val fillPath = path.joinPath(path.basePath(mapper.yMapper.getPixelRange().maxValue))

        drawFilledAreaCallback(canvas, fillPath)

        // The outline is drawn after the fill so it stays visible; with a null linePaint only the
        // fill is drawn.
        linePaint?.run { canvas.drawPath(path, this) }
    }

    @JvmStatic
    fun getBarWidth(xMapper: AxisMapper, widthPercent: Float = 0.4F, minWidth: Float = 2F) =
        (((xMapper.toPixel(1) - xMapper.toPixel(0) - 1).coerceAtLeast(0F)) * widthPercent)
            .coerceAtLeast(minWidth)

    @JvmStatic
    fun Float.toDP(context: Context) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)

    @JvmStatic
    fun Float.toSP(context: Context) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, context.resources.displayMetrics)


}
