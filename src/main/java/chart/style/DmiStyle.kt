/*
 * Four color ints for DMI: positive, negative, ADX and ADXR.
 */
package chart.style

data class DmiStyle(
    val positiveColor: Int,
    val negativeColor: Int,
    val adxLineColor: Int,
    val adxrLineColor: Int,
)
