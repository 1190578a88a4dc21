/*
 * Finds extremes of price lists and compares doubles with a fixed tolerance of 1E-6.
 */
package chart.indicator

object PriceMath {
    @JvmStatic
    fun getMaxPrice(dataPrices: List<Double>): Double {
        // Throws NoSuchElementException on an empty list.
        return dataPrices.maxOf { it }
    }

    @JvmStatic
    fun getMinPrice(dataPrices: List<Double>): Double {
        return dataPrices.minOf { it }
    }

    @JvmStatic
    fun dEqual(d1: Double, d2: Double): Boolean {
        val delta = d1 - d2
        // True when the difference lies within [-1E-6, 1E-6], so 1.0000005 equals 1.0.
        return !(delta > 1E-6) && !(delta < -1E-6)
    }

    @JvmStatic
    fun max(d1: Double, d2: Double): Double {
        // Values within the tolerance yield d2: max(1.0000005, 1.0) returns 1.0.
        return if (d1 - d2 < 1E-6) {
            d2
        } else d1
    }

    @JvmStatic
    fun min(d1: Double, d2: Double): Double {
        // Values within the tolerance yield d1: min(1.0000005, 1.0) returns 1.0000005.
        return if (d1 - d2 > 1E-6) {
            d2
        } else d1
    }

    @JvmStatic
    fun max(d1: Double, d2: Double, d3: Double): Double {
        return max(max(d1, d2), d3)
    }

    @JvmStatic
    fun min(d1: Double, d2: Double, d3: Double): Double {
        return min(min(d1, d2), d3)
    }
}
