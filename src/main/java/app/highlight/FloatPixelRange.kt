/*
 * Float PixelRange defaulting to 0 to 1; copy() makes the current bounds the new range's defaults.
 */
package app.highlight

class FloatPixelRange(defaultMinValue: Float = 0f, defaultMaxValue: Float = 1f) :
    PixelRange<Float>(defaultMinValue, defaultMaxValue) {
    fun copy(): FloatPixelRange {
        return FloatPixelRange(minValue, maxValue)
    }
}
