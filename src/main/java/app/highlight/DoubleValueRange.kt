/*
 * Holds a double min/max pair inherited from FutureState, widens it in place by merging other
 * ranges, and slices lists by its rounded bounds; the single-value constructor makes a zero-width
 * range.
 */
package app.highlight

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class DoubleValueRange(
    defaultMinValue: Double = 0.0,
    defaultMaxValue: Double = 1.0,
) : FutureState<Double>(defaultMinValue, defaultMaxValue) {

    constructor(value: Double) : this(value, value)

    fun copyRange() = DoubleValueRange(minValue, maxValue)

    // Out-of-range bounds yield an empty list instead of throwing
    fun <E> filterSubList(list: List<E>) = runCatching {
        // Bounds round to the nearest index and are clamped to the list size, so min 1.6 and max
        // 3.4 on a five-item list give items 2 until 3.
        list.subList(
            min(
                max(0, minValue.roundToInt()),
                list.size
            ), min(list.size, maxValue.roundToInt())
        )
    }.getOrNull() ?: emptyList()

    fun merge(other: DoubleValueRange) {
        // NaN counts as unset: a NaN bound takes the other range's bound, so merging yields the
        // span covering both.
        minValue = if (this.minValue.isNaN() && other.minValue.isNaN()) Double.NaN
        else if (this.minValue.isNaN()) other.minValue
        else if (other.minValue.isNaN()) this.minValue
        else min(this.minValue, other.minValue)
        maxValue = if (this.maxValue.isNaN() && other.maxValue.isNaN()) Double.NaN
        else if (this.maxValue.isNaN()) other.maxValue
        else if (other.maxValue.isNaN()) this.maxValue
        else max(this.maxValue, other.maxValue)
    }

    override fun toString(): String {
        return "ValueRange: $minValue - $maxValue"
    }

    fun merge(vararg range: DoubleValueRange) {
        range.forEach { merge(it) }
    }
}
