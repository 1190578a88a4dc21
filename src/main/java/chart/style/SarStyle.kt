package chart.style

/**
 * @param parabolicSarDotColor SAR点的color
 */
data class SarStyle(
    val parabolicSarDotColor: Int
)
