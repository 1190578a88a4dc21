/*
 * Draws one dashed line through the middle of the view, either horizontally or vertically. The
 * constructor reads the segment length, gap, stroke width, color and orientation from styled
 * attributes. It builds a stroked, dashed paint from them and stores it with the orientation.
 * onDraw then uses those two fields to draw from one edge to the other.
 */
package com.dorravio.android.talrotia.screen.news.us.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.dorravio.android.talrotia.R

class DottedLineDividerView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
	
	private var paint = Paint()
	private var orientation = Orientation.HORIZONTAL
	
	init {
		setWillNotDraw(false)
		setLayerType(LAYER_TYPE_SOFTWARE, null)
		// If reading attributes throws, the plain default Paint and horizontal orientation stay in
		// effect.
		kotlin.runCatching {
			val typedArray = context.obtainStyledAttributes(
				attrs, R.styleable.DottedLineDividerView, defStyleAttr, 0
			)
			val segmentSize = typedArray
				.getDimensionPixelSize(
					0,
					5
				).toFloat()
			val gapSize = typedArray
				.getDimensionPixelSize(
					1,
					5
				).toFloat()
			val strokeWidth = typedArray
				.getDimensionPixelSize(
					2,
					3
				).toFloat()
			val strokeColor = typedArray
				.getColor(
					3,
					Color.BLACK
				)
			val orientation = typedArray.getInt(
				4,
				Orientation.HORIZONTAL.ordinal
			)
			// Any stored value other than the horizontal ordinal, such as 1 or 7, selects
			// vertical.
			if (orientation != Orientation.HORIZONTAL.ordinal) {
				this.orientation = Orientation.VERTICAL
			}
			this.paint = Paint().apply {
				isAntiAlias = true
				color = strokeColor
				style = Paint.Style.STROKE
				this.strokeWidth = strokeWidth
				pathEffect = DashPathEffect(
					floatArrayOf(
						segmentSize,
						gapSize
					),
					0f
				)
			}
			typedArray.recycle()
		}
	}
	
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		when (orientation) {
			Orientation.HORIZONTAL -> {
				// Centers the line vertically, e.g. y = 10f for a view 20 px tall.
				val y = height * .5f
				canvas.drawLine(
					0f,
					y,
					width.toFloat(),
					y,
					paint
				)
			}
			Orientation.VERTICAL -> {
				val x = width * .5f
				canvas.drawLine(
					x,
					0f,
					x,
					height.toFloat(),
					paint
				)
			}
		}
	}
	
	private enum class Orientation {
		HORIZONTAL,
		VERTICAL
	}
}
