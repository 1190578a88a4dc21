/*
 * Describes how a line is stroked: color, width and an optional path effect; the secondary
 * constructors fill in omitted values with width 1F and no effect.
 */
package chart.style

import android.graphics.PathEffect

/**
 * 带 color和lineWidth的 样式
 *
 * @property color 颜色
 * @property lineWidth 线宽
 * @property effect 样式
 */
data class LineStyle(
    val color: Int,
    val lineWidth: Float,
    val effect: PathEffect?
) {
    /**
     * Gives width 1F and no effect.
     */
    constructor(color: Int) : this(color = color, lineWidth = 1F, effect = null)

    constructor(color: Int, lineWidth: Float) : this(
        color = color,
        lineWidth = lineWidth,
        effect = null
    )

    constructor(color: Int, effect: PathEffect?) : this(
        color = color,
        lineWidth = 1F,
        effect = effect
    )

    override fun toString(): String {
        return "LineStyle(color=$color, lineWidth=$lineWidth, effect=$effect)"
    }
}
