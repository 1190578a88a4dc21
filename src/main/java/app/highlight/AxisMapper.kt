/*
 * Converts between data values and pixel positions along one axis using a linear mapping. Callers
 * set a value range and a pixel range. Each setter recomputes a shared scale, the value range's
 * diff divided by the pixel range's diff. toPixel divides by that scale and toValue multiplies by
 * it.
 */
package app.highlight

abstract class AxisMapper(private val isReversedValue: Boolean = false) {
    private var valueRangeStore: DoubleValueRange = DoubleValueRange(0.0, 1.0)
    private var pixelRangeStore: FloatPixelRange = FloatPixelRange()
    /**
     * Stays NaN until setPixelRange or setValueRange has run, so mapping before then yields NaN.
     */
    private var scale = Double.NaN
    internal val valueRange: DoubleValueRange
        get() = valueRangeStore.copy()
    internal val pixelRange: FloatPixelRange
        get() = pixelRangeStore.copy()

    private fun updateScale() {
        scale = runCatching {
            valueRangeStore.diff / pixelRangeStore.diff
        }.getOrNull() ?: Double.NaN
    }

    internal fun setPixelRange(minValue: Float, maxValue: Float) {
        pixelRangeStore.set(minValue, maxValue)
        updateScale()
    }

    internal fun setValueRange(minValue: Double, maxValue: Double) {
        when {
            // Reversed axes store the bounds swapped, so toPixel measures from the larger value.
            isReversedValue -> valueRangeStore.set(maxValue, minValue)
            else -> valueRangeStore.set(minValue, maxValue)
        }
        updateScale()
    }

    /**
     * Example: with scale 0.5, pixel min 10 and value min 0, the value 20 maps to 10 + 20 / 0.5 =
     * 50.
     */
    internal fun toPixel(value: Number): Float = runCatching {
        (pixelRange.minValue + (value.toDouble() - valueRangeStore.minValue) / scale).toFloat()
    }.getOrNull() ?: 0f

    internal fun toValue(pixel: Number): Number = valueRangeStore.minValue + (pixel.toDouble() - pixelRange.minValue) * scale

    override fun toString(): String {
        return "${valueRange}|${pixelRange}"
    }
}
