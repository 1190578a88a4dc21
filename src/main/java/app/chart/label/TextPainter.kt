/*
 * Sizes and draws chart label text on an Android canvas, with an optional filled background and
 * per-side borders behind it. The three adjust methods share one flow: reset the shared text paint
 * to a default size, pick the tallest or widest candidate string, then step the size down on a
 * scratch copy of the paint until that string fits, and write the result back. Because drawText
 * and getTextRect read the same paint, the adjusted size applies to all later drawing until
 * another adjust or setTextSize call. setTextStyle builds the background and border paints, and
 * drawBackground draws them.
 */
package app.chart.label

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import chart.layout.YAxisValue
import chart.style.LineStyle
import chart.style.TextStyle
import com.talrotia.chart.library.main.tools.TextRect

class TextPainter(private val context: Context, textColor: Int = Color.BLACK, defaultSize: Float = 12F) {
    /**
     * The single paint used for measuring and drawing; every adjust call and setTextSize changes
     * it in place.
     */
    private val textPaint = PaintFactory.createTextPaint(context, textColor, true, defaultSize)
    private var backgroundPaint: Paint? = null
    private var leftBorderPaint: Paint? = null
    private var topBorderPaint: Paint? = null
    private var rightBorderPaint: Paint? = null
    private var bottomBorderPaint: Paint? = null

    private var textSize = textPaint.textSize

    /**
     * Amount subtracted per shrink iteration: 0.2 sp converted to pixels for the current display
     * metrics, so the step in pixels grows on denser screens.
     */
    private val stepSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 0.2F, context.resources.displayMetrics)

    /**
     * A null style yields a null paint, so that border side is skipped when drawing.
     */
    private fun createBorderPaint(style: LineStyle?): Paint? = style?.let {
        PaintFactory.PaintBuilder.build(context) {
            setColor(style.color)
            setPathEffect(style.effect)
            setStrokeWidth(style.lineWidth)
        }
    }

    /**
     * Measurement failures are swallowed and bounds keep their previous values, so callers may
     * compare against a stale or zero size instead of crashing.
     */
    private fun measureBounds(paint: Paint, text: String, bounds: Rect) {
        try {
            paint.getTextBounds(text, 0, text.length, bounds)
        } catch (t: Throwable) {
        }
    }

    fun adjustTextSizeByHeight(
        height: Float,
        values: List<String>,
        defaultSize: Float = 12F
    ): TextRect? {
        // The size is reset before measuring so an earlier shrink does not carry over; this reset
        // also happens when values is empty and null is returned.
        textPaint.textSize = with(ChartShapes) { (defaultSize).toSP(context) }
        values.takeIf { it.isNotEmpty() }?.let {
            val bounds = Rect()
            // Chooses the string with the greatest measured height; the strict comparison keeps
            // the earliest one on ties, e.g. heights 20, 24, 24 pick the second entry.
            val text = it.first().let { first ->
                if (values.size > 1) {
                    var textHeight: Int
                    measureBounds(textPaint, first, bounds)
                    var maxHeight = bounds.height()
                    var maxText: String = first
                    for (i in 1 until values.size) {
                        measureBounds(textPaint, values[i], bounds)
                        textHeight = bounds.height()
                        if (maxHeight < textHeight) {
                            maxText = values[i]
                            maxHeight = textHeight
                        }
                    }
                    maxText
                } else {
                    first
                }
            }
            // If shrinking throws, the default size stays; the returned TextRect is built from the
            // shared paint after the adjustment.
            runCatching { shrinkToHeight(text, height, Rect(), textPaint) }.getOrNull()?.let { textPaint.textSize = it }
            return TextRect(text, textPaint)
        }
        return null
    }

    fun adjustTextSizeByWidth(
        width: Float,
        values: List<String>,
        defaultSize: Float = 12F
    ): TextRect? {
        textPaint.textSize = with(ChartShapes) { (defaultSize).toSP(context) }
        values.takeIf { it.isNotEmpty() }?.let {
            val bounds = Rect()
            // Same selection as the height variant, but compares bounds widths.
            val text = it.first().let { first ->
                if (values.size > 1) {
                    var textWidth: Int
                    measureBounds(textPaint, first, bounds)
                    var maxWidth = bounds.width()
                    var maxText: String = first
                    for (i in 1 until values.size) {
                        measureBounds(textPaint, values[i], bounds)
                        textWidth = bounds.width()
                        if (maxWidth < textWidth) {
                            maxText = values[i]
                            maxWidth = textWidth
                        }
                    }
                    maxText
                } else {
                    first
                }
            }
            runCatching { shrinkToWidth(text, width, Rect(), textPaint) }.getOrNull()?.let { textPaint.textSize = it }
            return TextRect(text, textPaint)
        }
        return null
    }

    fun adjustYAxisTextSizeByDimension(
        width: Float,
        maxHeight: Float,
        values: List<YAxisValue>,
        defaultSize: Float = 12F
    ): TextRect? {
        textPaint.textSize = with(ChartShapes) { (defaultSize).toSP(context) }
        values.takeIf { it.isNotEmpty() }?.let {
            val bounds = Rect()
            // Chooses the widest label text; height is only checked afterwards, while shrinking.
            val text = it.map { it.text }.let {
                if (it.size > 1) {
                    var textWidth: Int
                    measureBounds(textPaint, it.first(), bounds)
                    var maxWidth = bounds.width()
                    var maxText: String = it.first()
                    for (i in 1 until it.size) {
                        measureBounds(textPaint, it[i], bounds)
                        textWidth = bounds.width()
                        if (maxWidth < textWidth) {
                            maxText = it[i]
                            maxWidth = textWidth
                        }
                    }
                    maxText
                } else {
                    it.first()
                }
            } ?: it[0].text
            // The chosen text must fit both the width, less a 15px margin, and maxHeight.
            runCatching { shrinkToFit(text, width, maxHeight, Rect(), textPaint) }.getOrNull()?.let { textPaint.textSize = it }
            return TextRect(text, textPaint)
        }
        return null
    }

    // Lowers the text size in small steps until the text fits the given height (with a 5px margin).
    private fun shrinkToHeight(value: String, acceptableHeight: Float, bounds: Rect, textPaint: Paint): Float {
        // Works on a copy so trial sizes never touch the shared paint; the caller applies the
        // returned size. For example, with acceptableHeight 40 the loop keeps going while the text
        // is taller than 35px. The size >= 1 guard ends the loop, so the result can fall just
        // below 1 if the text never fits.
        return Paint(textPaint).let {
            var size = it.textSize
            measureBounds(it, value, bounds)
            var height = bounds.height()
            while (height > acceptableHeight - 5F && size >= 1F) {
                size -= stepSize
                it.textSize = size
                measureBounds(it, value, bounds)
                height = bounds.height()
            }
            size
        }
    }

    // Lowers the text size in small steps until the text fits the given width (with a 15px margin).
    private fun shrinkToWidth(value: String, acceptableWidth: Float, bounds: Rect, textPaint: Paint): Float {
        return Paint(textPaint).let {
            var size = it.textSize
            measureBounds(it, value, bounds)
            var width = bounds.width()

            // For acceptableWidth 100, shrinking stops once the text measures 85px or less, or
            // once size drops below 1.
            while ((width > acceptableWidth - 15F) && size >= 1F) {
                size -= stepSize
                it.textSize = size
                measureBounds(it, value, bounds)
                width = bounds.width()
            }
            size
        }
    }

    // Lowers the text size in small steps until the text fits both the width and the height.
    private fun shrinkToFit(value: String, acceptableWidth: Float, acceptableHeight: Float, bounds: Rect, textPaint: Paint): Float {
        return Paint(textPaint).let {
            var size = it.textSize
            measureBounds(it, value, bounds)
            var width = bounds.width()
            var height = bounds.height()
            // Only the width gets a margin; height is compared to acceptableHeight directly, and
            // either dimension being too large keeps the loop going.
            while ((width > acceptableWidth - 15F || height > acceptableHeight) && size >= 1F) {
                size -= stepSize
                it.textSize = size
                measureBounds(it, value, bounds)
                width = bounds.width()
                height = bounds.height()
            }
            return size
        }
    }

    /**
     * The new painter gets the same color and size; the background and border Paint objects are
     * shared by reference, so changing one of them affects both painters.
     */
    fun copy(): TextPainter = TextPainter(context, textPaint.color, textPaint.textSize).also {
        it.setTextSize(getTextSize())
        it.backgroundPaint = backgroundPaint
        it.leftBorderPaint = leftBorderPaint
        it.topBorderPaint = topBorderPaint
        it.rightBorderPaint = rightBorderPaint
        it.bottomBorderPaint = bottomBorderPaint
    }

    fun drawBackground(canvas: Canvas, pX: Float, pY: Float, rect: TextRect, offset: Float) {
        // pY is treated as the bottom of the text. For example, pX 100, halfWidth 20, height 10
        // and offset 4 give left 76, right 124, top pY - 14 and bottom pY + 4.
        val rectF = RectF(pX - rect.halfWidth - offset, pY - rect.height - offset, pX + rect.halfWidth + offset, pY + offset)
        drawBackground(canvas, rectF)
    }

    /**
     * The background is drawn before the borders so the borders stay visible on top. Each part is
     * guarded separately, so one failing draw does not stop the rest; only the bottom border's
     * outcome ends up in the returned Result.
     */
    fun drawBackground(canvas: Canvas, rectF: RectF): Result<Unit?> {
        try {
            backgroundPaint?.let { canvas.drawRect(rectF, it) }
        } catch (t: Throwable) {
        }
        try {
            leftBorderPaint?.let { canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.bottom, it) }
        } catch (t: Throwable) {
        }
        try {
            topBorderPaint?.let { canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, it) }
        } catch (t: Throwable) {
        }
        try {
            rightBorderPaint?.let { canvas.drawLine(rectF.right, rectF.top, rectF.right, rectF.bottom, it) }
        } catch (t: Throwable) {
        }
        return runCatching {
            bottomBorderPaint?.let { canvas.drawLine(rectF.left, rectF.bottom, rectF.right, rectF.bottom, it) }
        }
    }

    fun drawText(canvas: Canvas, x: Float, y: Float, s: String) {
        canvas.drawText(s, x, y, textPaint)
    }

    fun getTextRect(s: String) = TextRect(s, textPaint)

    fun getTextSize() = textPaint.textSize

    /**
     * Updates both the stored field and the paint; getTextSize reads from the paint.
     */
    fun setTextSize(value: Float) {
        textSize = value
        textPaint.textSize = value
    }

    /**
     * A null style removes the background and borders but leaves the text color unchanged. A
     * non-null style rebuilds every paint, so any side it omits becomes null.
     */
    fun setTextStyle(textStyle: TextStyle?) {
        if (textStyle != null) {
            textPaint.color = textStyle.textColor
            backgroundPaint = textStyle.backgroundColor?.let { PaintFactory.createFillPaint(it) }
            leftBorderPaint = textStyle.borderStyle?.let { it.left?.let { createBorderPaint(it) } }
            topBorderPaint = textStyle.borderStyle?.let { it.top?.let { createBorderPaint(it) } }
            rightBorderPaint = textStyle.borderStyle?.let { it.right?.let { createBorderPaint(it) } }
            bottomBorderPaint = textStyle.borderStyle?.let { it.bottom?.let { createBorderPaint(it) } }
        } else {
            backgroundPaint = null
            leftBorderPaint = null
            topBorderPaint = null
            rightBorderPaint = null
            bottomBorderPaint = null
        }
    }

}
