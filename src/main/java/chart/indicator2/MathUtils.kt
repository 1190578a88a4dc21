/*
 * Double helpers that treat values within 1e-6 of each other as equal, so near-ties compare as
 * equal instead of depending on rounding noise.
 */
package chart.indicator2

object MathUtils {

    @JvmStatic
    fun dEqual(d1: Double, d2: Double): Boolean {
        // True when the difference lies within plus or minus demon; for example, 1.0 and 1.0000005
        // count as equal.
        return !(d1 - d2 > demon) && !(d1 - d2 < -demon)
    }

    @JvmStatic
    fun getMaxPrice(dataPrices: List<Double>): Double =
        dataPrices.max()

    @JvmStatic
    fun getMinPrice(dataPrices: List<Double>): Double =
        dataPrices.min()

    @JvmStatic
    fun max(a: Double, b: Double): Double =
        if (a - b < demon) b else a

    @JvmStatic
    fun min(a: Double, b: Double): Double =
        if (a - b > demon) b else a

    @JvmStatic
    fun max(a: Double, b: Double, c: Double): Double =
        max(max(a, b), c)

    @JvmStatic
    fun min(a: Double, b: Double, c: Double): Double =
        min(min(a, b), c)

    private const val demon = 1e-6

}
