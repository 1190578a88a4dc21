/*
 * Generic numeric min/max pair whose read-only defaults seed the mutable bounds; diff and range
 * are recomputed on every read.
 */
package app.highlight

import kotlin.Pair

abstract class PixelRange<T : Number>(val defaultMinValue: T, val  defaultMaxValue: T) {
    /**
     * 最小值
     */
    var minValue = defaultMinValue

    /**
     * 最大值
     */
    var maxValue = defaultMaxValue

    /**
     * For example, bounds 0 to 1 give 1.0; if the subtraction throws, the result is NaN.
     */
    val diff: Double
        get() = runCatching { maxValue.toDouble() - minValue.toDouble() }.getOrNull() ?: Double.NaN

    val range: Pair<T, T>
        get() = minValue to maxValue

    fun set(minValue: T, maxValue: T) {
        this.minValue = minValue
        this.maxValue = maxValue
    }

    override fun toString(): String {
        return "PixelRange: " + minValue + " - " + maxValue
    }

}
