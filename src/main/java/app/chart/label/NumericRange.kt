/*
 * Holds a mutable min/max pair of one number type, starting at the constructor defaults, and
 * exposes its span as a Double and both bounds as a Pair.
 */
package app.chart.label

abstract class NumericRange<T : Number>(private val defaultMinValue: T, private val defaultMaxValue: T) {
    var minValue: T = defaultMinValue
    var maxValue: T = defaultMaxValue

    /**
     * Gets the difference value of the range
     */
    val diff: Double
        get() {
            return try {
                // Negative when minValue exceeds maxValue, e.g. 100 to 0 gives -100.
                maxValue.toDouble() - minValue.toDouble()
            } catch (_: Throwable) {
                Double.NaN
            }
        }

    val range:Pair<T, T>
        get() {
            return minValue to maxValue
        }

    /**
     * Set the range value
     */
    fun set(minValue: T, maxValue: T) {
        this.minValue = minValue
        this.maxValue = maxValue
    }

    override fun toString(): String {
        return "PixelRange: $minValue - $maxValue"
    }
}
