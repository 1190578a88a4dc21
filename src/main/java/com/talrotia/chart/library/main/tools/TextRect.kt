/*
 * Measures a string's pixel bounds once, using a copy of the given paint. It then turns a target
 * point into a drawText origin for the chosen vertical alignment. Bounds come from getTextBounds,
 * where top is negative above the baseline, and every derived size reads from them. Equality and
 * hashing use the text and the paint passed in.
 */
package com.talrotia.chart.library.main.tools

import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect

class TextRect(val text: String, private val _textPaint: Paint) {
    /**
     * Copies the paint, so later changes to the caller's paint do not alter the measured bounds.
     */
    val paint = Paint(_textPaint)
    val bounds = Rect()
    val textTop: Float
    val textBottom: Float
    val textWidth: Float
    val textHeight: Float
    val halfHeight: Float
        get() = textHeight / 2f
    val halfWidth: Float
        get() = textWidth / 2f

    val height: Float
        get() = textHeight

    val width: Float
        get() = textWidth
    init {
        paint.getTextBounds(text, 0, text.length, bounds)
        textTop = bounds.top.toFloat()
        textBottom = bounds.bottom.toFloat()
        textWidth = bounds.width().toFloat()
        textHeight = bounds.height().toFloat()
    }

    fun getDrawCoordinate(x: Float, y: Float, align: VerticalTextAlign = VerticalTextAlign.MIDDLE) : PointF{
        var drawY = y
        when(align) {
            // With bounds.top -30, drawY = y + 30, which moves the baseline down so the glyph top
            // sits at y.
            VerticalTextAlign.TOP ->    drawY -= bounds.top.toFloat()
            VerticalTextAlign.MIDDLE -> {
                // Example with top -30 and height 40: drawY = y + 30 - 20 = y + 10, which centres
                // the glyph box on y.
                drawY -= bounds.top.toFloat()
                drawY -= halfHeight
            }
            VerticalTextAlign.BASELINE -> Unit
            // With top -30 and height 40, drawY = y - 10, so the box bottom (baseline +
            // bounds.bottom 10) lands on y.
            VerticalTextAlign.BOTTOM -> drawY -= textHeight + bounds.top
        }
        return PointF(x, drawY)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextRect) return false

        if (text != other.text) return false
        // Compares the paint given to the constructor, not the internal copy.
        if (_textPaint != other._textPaint) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + _textPaint.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextRect(text=$text, _textPaint=$_textPaint)"
    }

    enum class VerticalTextAlign {
        TOP,
        MIDDLE,
        BASELINE,
        BOTTOM
    }
}
