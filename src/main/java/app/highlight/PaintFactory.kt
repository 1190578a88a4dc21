/*
 * Builds new android.graphics.Paint objects for anti-aliased fills, centered text and strokes.
 * Each call allocates its own Paint, so changing one returned Paint leaves the others unchanged.
 * Stroke paints come from a chainable builder whose setters store values and return the builder;
 * build() copies the stored color, width and path effect into a new Paint each time it runs.
 */
package app.highlight

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PathEffect
import androidx.annotation.ColorInt

object PaintFactory {

    @JvmStatic
    fun createFillPaint(color: Int): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = color
        return paint
    }

    @JvmStatic
    fun createTextPaint(context: Context, color: Int, antiAlias: Boolean, size: Float): Paint {
        val paint = Paint()
        paint.isAntiAlias = antiAlias
        paint.style = Paint.Style.FILL
        paint.color = color
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = size.toSP(context)
        return paint
    }

    class StrokePaintBuilder(private val context: Context) {
        @ColorInt
        private var color = Color.WHITE

        private var pathEffect: PathEffect? = null

        /**
         * The default is 1 passed through toDP(context), the same value setStrokeWidth(null)
         * produces.
         */
        private var strokeWidth = 1f.toDP(context)

        fun build(): Paint {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.color = color
            paint.strokeWidth = strokeWidth
            paint.pathEffect = pathEffect
            return paint
        }

        fun setColor(@ColorInt color: Int): StrokePaintBuilder {
            this.color = color
            return this
        }

        fun setPathEffect(pathEffect: PathEffect?): StrokePaintBuilder {
            this.pathEffect = pathEffect
            return this
        }

        fun setStrokeWidth(strokeWidth: Float?): StrokePaintBuilder {
            // A null width falls back to 1, and every value goes through toDP, so callers pass the
            // width before that conversion.
            this.strokeWidth = (strokeWidth ?: 1f).toDP(context)
            return this
        }

        companion object {
            fun build(context: Context): Paint {
                return StrokePaintBuilder(context).build()
            }

            /**
             * Runs block with a fresh builder as receiver, so setters need no prefix, e.g.
             * build(context) { setColor(Color.RED) }.
             */
            fun build(context: Context, block: StrokePaintBuilder.() -> Unit): Paint {
                return StrokePaintBuilder(context).apply { block(this) }.build()
            }
        }
    }
}
