/*
 * Draws chart shapes onto an Android Canvas: OHLC bars, candlesticks, lines, dots, gradient-filled
 * areas and a benchmark tunnel. Each drawer turns data indices into x pixels through the x mapper
 * and values into y pixels through the y mapper. The bar and candle loops only visit indices
 * inside the x value range. Line-based drawers go through createDataPath, which builds a
 * MappedPath that keeps every point it adds. joinPath and basePath use those points to close a
 * line into a fillable area.
 */
package app.highlight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.annotation.ColorInt
import com.talrotia.chart.library.data.OriginalChartValues

object ChartShapes {
    /**
     * Colours run from top to bottom in list order. No bounds are set here, so the caller must
     * size the drawable before it is drawn.
     */
    fun createGradientDrawable(colors: List<Int>): GradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors.toIntArray()).also {
        it.gradientType = GradientDrawable.LINEAR_GRADIENT
        it.shape = GradientDrawable.RECTANGLE
    }

    /**
     * A horizontal line at pY across the whole x pixel range; its two recorded points let it be
     * joined into a tunnel fill.
     */
    fun createPathFromData(mapper: ChartMapper, pY: Float): MappedPath = MappedPath().apply {
        mapper.xMapper.pixelRange.let {
            moveTo(it.minValue, pY)
            lineTo(it.maxValue, pY)
        }
    }

    fun drawBarShape(
        context: Context, canvas: Canvas, mapper: ChartMapper, data: List<OriginalChartValues>, @ColorInt upColor: Int, @ColorInt downColor: Int
    ) {
        // getBarWidth gives each tick's length on either side of the vertical line, and a single
        // paint is reused for every bar and recoloured per bar.
        mapper.xMapper.let { xMapper ->
            getBarWidth(xMapper).let { barWidth ->
                PaintFactory.StrokePaintBuilder.defaultBuilder
                    .build(context) { color = upColor }
                    .let { barPaint ->
                        xMapper.valueRange.takeIf {
                            it.maxValue > it.minValue
                        }?.let {
                            // Empty or inverted x ranges draw nothing. The loop runs to one past
                            // maxValue, and getOrNull skips indices outside the data.
                            for (i in it.minValue.toInt()..it.maxValue.toInt() + 1) {
                                data.getOrNull(i)?.let { candlestickData ->
                                    mapper.xMapper.toPixel(i).let { pX ->
                                        val open = mapper.yMapper.toPixel(candlestickData.open)
                                        val high = mapper.yMapper.toPixel(candlestickData.high)
                                        val low = mapper.yMapper.toPixel(candlestickData.low)
                                        val close = mapper.yMapper.toPixel(candlestickData.close)
                                        // A bar is falling only when open is above close; equal
                                        // open and close counts as rising.
                                        barPaint.color = if (candlestickData.open > candlestickData.close) downColor else upColor
                                        // Draw the Vertical Line (High - Low)
                                        canvas.drawLine(pX, high, pX, low, barPaint)
                                        // Draw the Left Tick (Open)
                                        canvas.drawLine(pX - barWidth, open, pX, open, barPaint)
                                        // Draw the Right Tick (Close)
                                        canvas.drawLine(pX, close, pX + barWidth, close, barPaint)
                                    }
                                }
                            }
                        }
                    }
            }
        }
    }

    fun drawCandleStickShape(
        context: Context,
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<OriginalChartValues>,
        lineWidth: Float,
        @ColorInt
        upColor : Int,
        @ColorInt
        downColor: Int
    ) {
        // half acts as the body's half-width, so each body is twice as wide as getBarWidth's
        // result.
        mapper.xMapper.let { xMapper ->
            val half = getBarWidth(xMapper)
            val wick = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context) { color = upColor }
            // Rising candles use this paint from the stroke builder with lineWidth, while falling
            // candles use bodyDown from createFillPaint.
            val body = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context) {
                color = upColor
                strokeWidth = lineWidth
            }
            // Paint for declining candles (Open > Close)
            val bodyDown = PaintFactory.createFillPaint(downColor)
            xMapper.valueRange.takeIf { it.maxValue > it.minValue }?.let { xValueRange ->
                for (i in xValueRange.minValue.toInt()..xValueRange.maxValue.toInt() + 1) {
                    data.getOrNull(i)?.let { candlestickData ->
                        mapper.xMapper.toPixel(i).let { pX ->
                            var bodyStart = mapper.yMapper.toPixel(candlestickData.open)
                            val high = mapper.yMapper.toPixel(candlestickData.high)
                            val low = mapper.yMapper.toPixel(candlestickData.low)
                            var bodyEnd = mapper.yMapper.toPixel(candlestickData.close)
                            // The wick paint is shared by all candles, so its colour must be set
                            // again for every candle before the wicks are drawn.
                            val bodyPaint = if (candlestickData.open > candlestickData.close) {
                                wick.color = downColor
                                bodyDown
                            } else {
                                wick.color = upColor
                                // Rising candle: swap the open and close pixels
                                bodyStart = bodyEnd.also { bodyEnd = bodyStart }
                                body
                            }
                            // Draw the Wicks
                            if (high < bodyStart) {
                                canvas.drawLine(pX, high, pX, bodyStart, wick)
                            }
                            if (low > bodyEnd) {
                                canvas.drawLine(pX, low, pX, bodyEnd, wick)
                            }
                            // bodyEnd is the rect's top and bodyStart its bottom; the swap above
                            // decides which of open and close fills each role.
                            canvas.drawRect(pX - half, bodyEnd, pX + half, bodyStart, bodyPaint)
                        }
                    }
                }
            }
        }
    }

    /**
     * When only one value is valid, createDataPath returns that point plus one at the y pixel
     * range's max, so two dots are drawn.
     */
    fun drawDottedLineShape(
        canvas: Canvas, mapper: ChartMapper, data: List<Number>, radius: Float, dotPaint: Paint
    ) = createDataPath(mapper, data).let {
        it.points.forEach { p ->
            canvas.drawCircle(p.x, p.y, radius, dotPaint)
        }
    }

    fun drawGradientAreaShape(
        context: Context,
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        @ColorInt
        singleLineColor: Int,
        linePaint: Paint?,
        fillDrawable: Drawable?
    ) {
        // save and restoreToCount limit the clip to this fill, so later drawing on the canvas is
        // not clipped to the area.
        drawGradientAreaShape(context, canvas, mapper, data, singleLineColor, linePaint) { c: Canvas, fillPath: Path ->
            c.save().let { sc ->
                c.clipPath(fillPath)
                fillDrawable?.draw(c)
                c.restoreToCount(sc)
            }
        }
    }

    fun drawLineShape(canvas: Canvas, mapper: ChartMapper, data: List<Number>, linePaint: Paint) {
        createDataPath(mapper, data).let { path ->
            canvas.drawPath(path, linePaint)
        }
    }

    /**
     * Draws a line at value 50 with its own paint, then the two benchmark lines, which become the
     * tunnel edges.
     */
    fun drawRSITiTunnelShape(
        canvas: Canvas,
        mappers: ChartMapper,
        benchmark1: Double,
        benchmark2: Double,
        benchmarkPaint: Paint,
        benchmark50Paint: Paint,
        tunnelPaint: Paint
    ) = mappers.let { yMapper ->
        yMapper.yMapper.let { numericMapper ->
            canvas.drawPath(createPathFromData(yMapper, numericMapper.toPixel(50.0)), benchmark50Paint)
            createPathFromData(yMapper, numericMapper.toPixel(benchmark1)) to
                    createPathFromData(yMapper, numericMapper.toPixel(benchmark2))
        }.let { (path1, path2) ->
            drawTunnel(canvas, path1, path2, benchmarkPaint, tunnelPaint)
        }
    }

    /**
     * Treats the receiver as dp and returns pixels for the display's density.
     */
    fun Float.toDP(context: Context) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)

    /**
     * Treats the receiver as sp, so the display's font scale is applied as well as its density.
     */
    fun Float.toSP(context: Context) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, context.resources.displayMetrics)

    /**
     * path1 joined with path2's points in reverse closes a band between the two lines. The fill is
     * drawn first so the edge strokes sit on top of it.
     */
    private fun drawTunnel(
        canvas: Canvas, path1: MappedPath, path2: MappedPath, linePaint: Paint, tunnelPath: Paint
    ) {
        // Draw the Shaded Fill
        path1.joinPath(path2).let { fillPath ->
            canvas.drawPath(fillPath, tunnelPath)
        }

        // Draw the actual boundary lines for the tunnel edges
        canvas.drawPath(path1, linePaint)
        canvas.drawPath(path2, linePaint)
    }

    /**
     * Takes the pixel gap between indices 0 and 1, less one pixel, times widthPercent, and never
     * returns less than minWidth. Example: slots 20 px apart give (20 - 1) * 0.4 = 7.6; slots 4 px
     * apart give 1.2, which is raised to 2.
     */
    fun getBarWidth(xMapper: AxisMapper, widthPercent: Float = 0.4f, minWidth: Float = 2f): Float =
        ((xMapper.toPixel(1) - xMapper.toPixel(0) - 1).coerceAtLeast(0f) * widthPercent).coerceAtLeast(minWidth)

    private fun drawGradientAreaShape(
        context: Context,
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        singleLineColor: Int,
        linePaint: Paint?,
        drawFilledAreaCallback: (Canvas, Path) -> Unit
    ) {
        // Empty data draws nothing, and neither linePaint nor the fill callback is used.
        if (data.isNotEmpty()) {
            createDataPath(mapper, data).let { path ->
                if (path.isSingleLine) {
                    // A single valid value is drawn only as a vertical stroke in singleLineColor,
                    // with no fill and no linePaint.
                    canvas.drawPath(path, PaintFactory.StrokePaintBuilder.defaultBuilder.build(context) { color = singleLineColor })
                } else if (path.points.isNotEmpty()) {
                    // basePath runs along the bottom of the y pixel range from the first point's x
                    // to the last point's x. joinPath appends it in reverse, closing the area
                    // under the curve.
                    mapper.yMapper.pixelRange.let { bottomPathRange ->
                        path.joinPath(path.basePath(bottomPathRange.maxValue))
                    }.let { gradientPath ->
                        drawFilledAreaCallback(canvas, gradientPath)
                    }
                    // The line is stroked after the fill so it stays visible above it.
                    linePaint?.let { canvas.drawPath(path, it) }
                }
            }
        }
    }

    private fun createDataPath(mappers: ChartMapper, data: List<Number>): MappedPath {
        val firstValidIndex = data.indexOfFirst { !it.toDouble().isNaN() }
        val lastValidIndex = data.indexOfLast { !it.toDouble().isNaN() }
        val path = MappedPath()
        // An all-NaN list gives -1 for both indices and falls to the range branch. There, the
        // non-Double values are still plotted.
        if (firstValidIndex == lastValidIndex && firstValidIndex != -1) {
            // Single point: vertical line down to the bottom of the chart
            data[firstValidIndex].let { value ->
                mappers.yMapper.toPixel(value).let { y ->
                    mappers.xMapper.toPixel(firstValidIndex).let { x ->
                        path.reset()
                        path.moveTo(x, y)
                        path.lineTo(x, mappers.yMapper.pixelRange.maxValue)
                        path.isSingleLine = true
                        return path
                    }
                }
            }
        }
        else mappers.xMapper.valueRange.takeIf { it.maxValue > it.minValue }?.let { valueRange ->
            path.reset()
            // The first plotted point uses moveTo and every later one uses lineTo, so skipped NaN
            // or missing indices are bridged by a straight segment.
            var pointCount = 0
            // The walk reaches past the x value range so segments connect to points just outside
            // it. For x values 10.0 to 20.0 it visits indices 8 through 22, because 8.5 truncates
            // to 8 and 21.5 truncates to 21, plus one.
            for (index in (valueRange.minValue - 1.5).toInt()..(valueRange.maxValue + 1.5).toInt() + 1) {
                data.getOrNull(index)?.takeUnless { (it as? Double)?.isNaN() == true }?.let { value ->
                    val x = mappers.xMapper.toPixel(index)
                    val y = mappers.yMapper.toPixel(value)
                    if (pointCount == 0) {
                        path.moveTo(x, y)
                    } else {
                        path.lineTo(x, y)
                    }
                    pointCount++
                }
            }
            path.isSingleLine = false
        }
        // When the x value range is empty or inverted, the path comes back with no points, which
        // the area drawer checks before filling.
        return path
    }

    /**
     * A Path that also keeps every point added through moveTo or lineTo, so its vertices can be
     * read back; reset clears both.
     */
    class MappedPath(vararg _points: PointF) : Path() {
        private val pointsStore: ArrayList<PointF> = ArrayList()
        val points: List<PointF>
            get() = pointsStore.toList()

        var isSingleLine = false

        /**
         * Constructor points are only recorded, not added to the path geometry. A basePath result
         * therefore draws nothing itself and serves only as a point source for joinPath.
         */
        init {
            pointsStore.clear()
            pointsStore.addAll(_points)
        }

        /**
         * first and last throw on a path with no recorded points.
         */
        fun first(): PointF = pointsStore.first()

        fun last(): PointF = pointsStore.last()

        /**
         * set copies this path's geometry without going through moveTo or lineTo. The result's
         * points therefore hold only the other path's points, in reverse. Example: A→B joined with
         * C→D traces A, B, D, C and closes back to A.
         */
        fun joinPath(path: MappedPath): MappedPath = MappedPath().also {
            it.set(this)
            path.points.reversed().forEach { p ->
                it.lineTo(p.x, p.y)
            }
            it.close()
        }

        /**
         * Gives the bottom edge under this path; it needs at least one recorded point.
         */
        fun basePath(yBottom: Float): MappedPath = MappedPath(PointF(first().x, yBottom), PointF(last().x, yBottom))

        override fun moveTo(x: Float, y: Float) {
            pointsStore.add(PointF(x, y))
            super.moveTo(x, y)
        }

        override fun lineTo(x: Float, y: Float) {
            pointsStore.add(PointF(x, y))
            super.lineTo(x, y)
        }

        override fun reset() {
            pointsStore.clear()
            super.reset()
        }
    }
}
