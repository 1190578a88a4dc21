/*
 * Draws one dashed line through the centre of the view, either horizontally or vertically. The
 * dash, gap, stroke width, colour and orientation are read from styleable attributes once, at
 * construction.
 */
package com.talrotia.library.mq.news.us

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import l2.Styleables

class DottedLineDividerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private enum class Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private var strokePaint = Paint()
    private var orientation: Orientation = Orientation.HORIZONTAL

    init {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_HARDWARE, null)
        runCatching {
            val ta = context.obtainStyledAttributes(attrs, Styleables.DottedLineDividerView, defStyleAttr, 0)
            // The fallback values are raw pixels: a 5px dash, a 5px gap and a 3px stroke, drawn in
            // black.
            val dashLength = ta.getDimensionPixelSize(0, 5).toFloat()
            val gapLength = ta.getDimensionPixelSize(1, 5).toFloat()
            val strokeWidth = ta.getDimensionPixelSize(2, 3).toFloat()
            val color = ta.getColor(3, Color.BLACK)
            // any non-zero value selects the vertical orientation
            orientation = when (ta.getInt(4, 0)) {
                0 -> Orientation.HORIZONTAL
                else -> Orientation.VERTICAL
            }
            // If reading the attributes throws, this assignment is skipped. The plain default
            // Paint then stays in use, filled and without dashes, and the orientation stays
            // horizontal.
            strokePaint = Paint().apply {
                isAntiAlias = true
                this.color = color
                style = Paint.Style.STROKE
                this.strokeWidth = strokeWidth
                pathEffect = DashPathEffect(floatArrayOf(dashLength, gapLength), 0f)
            }
            ta.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when(orientation) {
            Orientation.HORIZONTAL -> {
                // The line is centred across the view's thickness. In a 10px tall view it is drawn
                // at y=5, with the stroke spread half above and half below.
                val centreY = 0.5f * height
                canvas.drawLine(0f, centreY, width.toFloat(), centreY, strokePaint)
            }
            Orientation.VERTICAL -> {
                val centreX = width * 0.5f
                canvas.drawLine(centreX, 0f, centreX, height.toFloat(), strokePaint)
            }
        }
    }
}
