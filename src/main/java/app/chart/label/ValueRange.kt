/*
 * A Double-valued min/max range that can be widened by merging other ranges and can slice a list
 * by rounded index bounds; NaN bounds count as unset when merging.
 */
package app.chart.label

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class ValueRange(defaultMinValue: Double = 0.0, defaultMaxValue: Double = 1.0) : NumericRange<Double>(defaultMinValue, defaultMaxValue) {
    /**
     * Collapses the range to a single point.
     */
    constructor(value: Double): this(value, value)

    fun copy() = ValueRange(minValue, maxValue)

    /**
     * Bounds are rounded to indices, with start clamped to 0..size and end capped at size. For
     * example, 2.4 to 5.6 over 10 items gives subList(2, 6). If end falls below start or a bound
     * is NaN, the exception is caught and an empty list is returned.
     */
    fun <E> filterSubList(list: List<E>): List<E> {
        try {
            val start: Int = min(max(0, minValue.roundToInt()), list.size)
            val end: Int = min(list.size, maxValue.roundToInt())
            return list.subList(start, end)
        } catch (t: Throwable) {
        }
        return emptyList()
    }

    /**
     * Widens this range in place to cover other. A NaN bound on one side takes the other side's
     * value and stays NaN only when both are NaN.
     */
    fun merge(other: ValueRange) {
        minValue = if (minValue.isNaN() && other.minValue.isNaN()) {
            Double.NaN
        } else if (minValue.isNaN()) {
            other.minValue
        } else if (other.minValue.isNaN()) {
            minValue
        } else {
            min(minValue, other.minValue)
        }
        maxValue = if (maxValue.isNaN() && other.maxValue.isNaN()) {
            Double.NaN
        } else if (maxValue.isNaN()) {
            other.maxValue
        } else if (other.maxValue.isNaN()) {
            maxValue
        } else {
            max(maxValue, other.maxValue)
        }
    }

    fun merge(vararg range: ValueRange) {
        range.forEach { merge(it) }
    }

    override fun toString() = "ValueRange: $minValue - $maxValue"

}
