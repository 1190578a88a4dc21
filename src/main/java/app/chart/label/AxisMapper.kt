/*
 * Converts between data values and pixels along one axis with a linear map. Each setter stores its
 * range and recomputes scale, the values-per-pixel ratio that toPixel divides by and toValue
 * multiplies by. Scale is NaN until a setter runs, so both ranges should be set before mapping.
 * When reversed, the value bounds are stored swapped.
 */
package app.chart.label

abstract class AxisMapper(private val reversed: Boolean = false) {

    private var valueRange = ValueRange(0.0, 1.0)
    private var pixelRange = PixelRange()
    private var scale = Double.NaN

    private fun updateScale() {
        scale = try {
            valueRange.diff / pixelRange.diff
        } catch (_: Throwable) {
            Double.NaN
        }
    }


    /**
     * Gets the pixel range
     */
    internal fun getPixelRange(): PixelRange {
        // Returns a new PixelRange, so callers cannot change the mapper's bounds without going
        // through setPixelRange and updateScale.
        return pixelRange.clone()
    }

    /**
     * Gets the value range
     */
    internal fun getValueRange(): ValueRange {
        return valueRange.copy()
    }

    /**
     * Sets the pixel range
     */
    internal fun setPixelRange(minValue: Float, maxValue: Float) {
        pixelRange.set(minValue, maxValue)
        updateScale()
    }

    /**
     * Sets the value range
     */
    internal fun setValueRange(minValue: Double, maxValue: Double) {
        // Example: values 0..100, reversed, over pixels 0..200 store min 100 and max 0, which
        // gives a scale of -0.5, so toPixel(100) is 0 and toPixel(0) is 200.
        if (reversed)
            valueRange.set(maxValue, minValue)
        else
            valueRange.set(minValue, maxValue)
        updateScale()
    }

    /**
     * Gets the pixel corresponding to the value
     */
    internal fun toPixel(value: Number): Float {
        return try {
            (getPixelRange().minValue + (value.toDouble() - valueRange.minValue) / scale).toFloat()
        } catch (_: Throwable) {
            0F
        }
    }

    override fun toString(): String {
        return "${getValueRange()}|${getPixelRange()}"
    }

    /**
     * Gets the value corresponding to the pixel
     */
    internal fun toValue(pixel: Number): Number {
        return valueRange.minValue + (pixel.toDouble() - getPixelRange().minValue) * scale
    }
}
