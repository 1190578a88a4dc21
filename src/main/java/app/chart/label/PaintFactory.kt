/*
 * Creates android Paint objects for chart drawing: anti-aliased fill paints, centred text paints
 * whose size goes through ChartShapes' toSP with the given context, and anti-aliased stroke paints
 * from PaintBuilder. The builder keeps colour, width and path effect until build(), which makes a
 * new Paint on each call, so one builder can produce several paints.
 */
package app.chart.label

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PathEffect

object PaintFactory {

    @JvmStatic
    fun createFillPaint(color: Int): Paint {
        return Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            this.color = color
        }
    }


    @JvmStatic
    fun createTextPaint(
        context: Context,
        color: Int,
        isAntiAlias: Boolean,
        textSize: Float
    ): Paint {
        return Paint().apply {
            this.isAntiAlias = isAntiAlias
            this.style = Paint.Style.FILL
            this.color = color
            this.textAlign = Paint.Align.CENTER
            this.textSize = with(ChartShapes) { (textSize).toSP(context) }
        }
    }


    /**
     * Paint 建造器
     */
    class PaintBuilder(private val context: Context) {
        var color: Int = Color.WHITE
        /**
         * The default width goes through toDP. Assigning strokeWidth directly, as a build block
         * may, stores the number unconverted; only setStrokeWidth converts it.
         */
        var strokeWidth: Float = with(ChartShapes) { (1F).toDP(context) }
        var pathEffect: PathEffect? = null

        /**
         * 建立 PaintBuilder
         */
        companion object {

            /**
             * 使用預設組態建立 Paint
             */
            fun build(context: Context): Paint {
                return PaintBuilder(context).build()
            }

            /**
             * 自定義組態建立 Paint
             */
            fun build(context: Context, block: PaintBuilder.() -> Unit): Paint {
                val temp = PaintBuilder(context)
                block.invoke(temp)
                return temp.build()
            }
        }

        fun build(): Paint {
            return Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                color = this@PaintBuilder.color
                strokeWidth = this@PaintBuilder.strokeWidth
                pathEffect = this@PaintBuilder.pathEffect
            }
        }

        fun setColor(color: Int): PaintBuilder {
            this.color = color
            return this
        }

        fun setPathEffect(pathEffect: PathEffect?): PaintBuilder {
            this.pathEffect = pathEffect
            return this
        }

        fun setStrokeWidth(strokeWidth: Float?): PaintBuilder {
            // A null width falls back to 1 before conversion, matching the default.
            this.strokeWidth = with(ChartShapes) { (strokeWidth ?: 1F).toDP(context) }
            return this
        }

    }
}
