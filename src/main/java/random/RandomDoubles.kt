/*
 * Builds a double by dividing a 53-bit value (26 high, 27 low bits) by 2^53.
 */
package random

internal inline fun doubleFromParts(hi26: Int, low27: Int): Double =
    ((hi26.toLong() shl 27) + low27) / (1L shl 53).toDouble()
