/*
 * A Float pixel range, 0 to 1 by default; clone builds a new instance with the current bounds.
 */
package app.chart.label

class PixelRange(defaultMinValue: Float = 0F, defaultMaxValue: Float = 1F) :
    NumericRange<Float>(defaultMinValue, defaultMaxValue) {

    fun clone(): PixelRange {
        return PixelRange(minValue, maxValue)
    }
}
