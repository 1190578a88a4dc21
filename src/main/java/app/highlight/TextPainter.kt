/*
 * Wraps one text Paint plus optional background and per-side border paints for drawing labels on a
 * Canvas. Each adjust method resets the text size from a default and picks the tallest or widest
 * candidate string. It then shrinks the shared paint in small sp steps until that string fits a
 * height, width or box, and returns a TextRect measured with the result. Backgrounds and borders
 * appear only after setTextStyle has set their paints, and copy hands those same paints to the new
 * painter.
 */
package app.highlight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import chart.data.YAxisValue
import chart.style.LineStyle
import chart.style.TextStyle
import com.talrotia.chart.library.main.tools.TextRect

class TextPainter(protected val context: Context, textColor: Int = Color.BLACK, defaultSize: Float = 12f) {
    val textPaint: Paint
    /**
     * 0.2 sp converted to pixels for this display; each fitting loop lowers the size by this step.
     */
    private val textStepSize: Float
    /**
     * Updated only by setTextSize; the adjust methods write the paint directly, and getTextSize
     * reads the paint, not this field.
     */
    private var textSize: Float

    // Background properties
    private var backgroundPaint: Paint? = null
    private var leftBorderPaint: Paint? = null
    private var topBorderPaint: Paint? = null
    private var rightBorderPaint: Paint? = null
    private var bottomBorderPaint: Paint? = null

    init {
        textStepSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            0.2f,
            context.resources.displayMetrics
        )
        textPaint = PaintFactory.createTextPaint(context, textColor, true, defaultSize)
        textSize = textPaint.textSize
    }

    fun getTextSize(): Float {
        return textPaint.textSize
    }

    fun setTextSize(value: Float) {
        textSize = value
        this.textPaint.textSize = value
    }

    /**
     * getTextBounds runs inside runCatching, so a failure comes back as a Result and leaves bounds
     * as last measured; the fitting loops ignore that Result.
     */
    fun measureBounds(paint: Paint, text: String, bounds: Rect) = runCatching {
        paint.getTextBounds(text, 0, text.length, bounds)
    }

    fun getTextRect(s: String): TextRect {
        return TextRect(s, textPaint)
    }

    fun fitTextSizeToHeight(
        text: String,
        height: Float,
        rect: Rect,
        textPaint: Paint,
    ): Float {
        // Works on a copy, so the caller's paint keeps its size and only the computed size is
        // returned.
        val paint = Paint(textPaint)
        var textSize = paint.getTextSize()
        measureBounds(paint, text, rect)
        // Shrinks until the measured height is at most height minus a 5 px margin; text 30 px tall
        // with height 24 keeps shrinking until it measures 19 px or less.
        while (rect.height() > height - 5f) {
            // The size floor ends the loop when the target cannot be met, for example a height of
            // 5 or less; the returned size can then be slightly below 1.
            if (textSize < 1) {
                break // Prevent infinite loop
            }
            textSize -= textStepSize
            paint.setTextSize(textSize)
            measureBounds(paint, text, rect)
        }
        return textSize
    }

    fun fitTextSizeToWidth(
        text: String,
        width: Float,
        rect: Rect,
        textPaint: Paint
    ): Float {
        val paint = Paint(textPaint)
        var textSize = paint.textSize
        measureBounds(paint, text, rect)
        // Same loop as the height fit, but against width with a 15 px margin.
        while (rect.width() > width - 15f) {
            if (textSize < 1) {
                break // Prevent infinite loop
            }
            textSize -= textStepSize
            paint.textSize = textSize
            measureBounds(paint, text, rect)
        }
        return textSize
    }
    fun fitTextSizeToBox(
        text: String,
        width: Float,
        maxHeight: Float,
        rect: Rect,
        textPaint: Paint
    ): Float {
        val paint = Paint(textPaint)
        var textSize = paint.textSize
        measureBounds(paint, text, rect)
        // Keeps shrinking while either dimension is too large: width keeps the 15 px margin,
        // height has none.
        while (rect.width() > width - 15f || rect.height() > maxHeight) {
            if (textSize < 1) {
                break // Prevent infinite loop
            }
            textSize -= textStepSize
            paint.textSize = textSize
            measureBounds(paint, text, rect)
        }
        return textSize
    }

    fun adjustTextSizeByHeight(
        height: Float,
        values: List<String>,
        defaultSize: Float = 12f
    ): TextRect? {
        // The size is reset before measuring, so each call starts from
        // DetailAdapter.toSP(defaultSize) rather than from an earlier fit.
        textPaint.textSize = DetailAdapter.toSP(defaultSize, context)
        if (values.isNotEmpty()) {
            val rect = Rect()
            // The string with the tallest bounds at the default size drives the fit; the single
            // rect is overwritten by each measurement.
            val maxValue = values.maxByOrNull {
                measureBounds(textPaint, it, rect)
                rect.height()
            } ?: values[0]
            // If fitting throws, the paint stays at the default size.
            runCatching {
                fitTextSizeToHeight(maxValue, height, Rect(), textPaint)
            }.getOrNull()?.let {
                textPaint.textSize = it
            }
            // The TextRect is measured with the fitted paint.
            return TextRect(maxValue, textPaint)
        }
        return null
    }

    fun adjustTextSizeByWidth(
        width: Float,
        values: List<String>,
        defaultSize: Float = 12f
    ): TextRect? {
        textPaint.textSize = DetailAdapter.toSP(defaultSize, context)
        if (values.isNotEmpty()) {
            val rect = Rect()
            val maxValue = values.maxByOrNull {
                measureBounds(textPaint, it, rect)
                rect.width()
            } ?: values[0]
            runCatching {
                fitTextSizeToWidth(maxValue, width, Rect(), textPaint)
            }.getOrNull()?.let {
                textPaint.textSize = it
            }
            return TextRect(maxValue, textPaint)
        }
        return null
    }

    fun adjustYAxisTextSizeByDimension(
        width: Float, maxHeight: Float,
        values: List<YAxisValue>,
        defaultSize: Float = 12f
    ): TextRect? {
        textPaint.textSize = DetailAdapter.toSP(defaultSize, context)
        if (values.isNotEmpty()) {
            val rect = Rect()
            // The widest label at the default size is chosen, but it is then fitted against both
            // width and height.
            val maxValue = values.maxByOrNull {
                measureBounds(textPaint, it.text, rect)
                rect.width()
            }?.text ?: values[0].text
            runCatching {
                fitTextSizeToBox(maxValue, width, maxHeight, Rect(), textPaint)
            }.getOrNull()?.let {
                textPaint.textSize = it
            }
            return TextRect(maxValue, textPaint)
        }
        return null
    }

    private fun createBorderPaint(borderStyle: LineStyle?): Paint? {
        if (borderStyle == null) return null
        // Builds a stroke paint from the line style's color, path effect and width; a null style
        // yields no paint.
        return PaintFactory.StrokePaintBuilder.build(context) {
            setColor(borderStyle.color)
            setPathEffect(borderStyle.effect)
            setStrokeWidth(borderStyle.lineWidth)
        }
    }

    /**
     * Updates text styling properties
     */
    fun setTextStyle(style: TextStyle?) {
        if (style != null) {
            textPaint.color = style.textColor
            // Create background paint if background color exists
            backgroundPaint = style.backgroundColor?.let {
                PaintFactory.createFillPaint(it.toInt())
            }
            // A border side gets a paint only when the style defines that side; otherwise it is
            // set to null and not drawn.
            leftBorderPaint = style.borderStyle?.left?.let {
                createBorderPaint(it)
            }
            topBorderPaint = style.borderStyle?.top?.let {
                createBorderPaint(it)
            }
            rightBorderPaint = style.borderStyle?.right?.let {
                createBorderPaint(it)
            }
            bottomBorderPaint = style.borderStyle?.bottom?.let {
                createBorderPaint(it)
            }
        } else {
            // A null style clears the background and all borders but leaves the text color and
            // size as they were.
            backgroundPaint = null
            leftBorderPaint = null
            topBorderPaint = null
            rightBorderPaint = null
            bottomBorderPaint = null
        }
    }

    fun drawBackground(
        canvas: Canvas,
        pX: Float,
        pY: Float,
        rect: TextRect,
        offset: Float,
    ) {
        // Centers the box on pX with pY as its bottom edge, padded by offset on every side; with
        // pX 100, pY 50, half width 20, height 10 and offset 4 this gives left 76, top 36, right
        // 124, bottom 54.
        drawBackground(
            canvas,
            RectF(
                pX - rect.getHalfWidth() - offset,
                pY - rect.getHeight() - offset,
                pX + rect.getHalfWidth() + offset,
                pY + offset
            )
        )
    }

    fun drawBackground(canvas: Canvas, rectF: RectF): Result<Unit?> {
        // Each part is drawn in its own runCatching, so a failure in one does not stop the others;
        // only the bottom border's Result is returned.
        runCatching {
            backgroundPaint?.let {
                canvas.drawRect(
                    rectF,
                    it
                )
            }
        }
        runCatching {
            leftBorderPaint?.let {
                canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.bottom, it)
            }
        }
        runCatching {
            topBorderPaint?.let {
                canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, it)
            }
        }
        runCatching {
            rightBorderPaint?.let {
                canvas.drawLine(rectF.right, rectF.top, rectF.right, rectF.bottom, it)
            }
        }
        return runCatching {
            bottomBorderPaint?.let {
                canvas.drawLine(rectF.left, rectF.bottom, rectF.right, rectF.bottom, it)
            }
        }
    }

    fun drawText(canvas: Canvas, x: Float, y: Float, s: String) {
        canvas.drawText(s, x, y, textPaint)
    }

    fun copy(): TextPainter {
        // setTextSize then applies the exact current pixel size, whatever the constructor did with
        // defaultSize.
        return TextPainter(context, textPaint.color, textPaint.textSize).apply {
            setTextSize(this@TextPainter.getTextSize())
            // The copy receives the same Paint instances, not duplicates.
            backgroundPaint = this@TextPainter.backgroundPaint
            leftBorderPaint = this@TextPainter.leftBorderPaint
            topBorderPaint = this@TextPainter.topBorderPaint
            rightBorderPaint = this@TextPainter.rightBorderPaint
            bottomBorderPaint = this@TextPainter.bottomBorderPaint
        }
    }

}
