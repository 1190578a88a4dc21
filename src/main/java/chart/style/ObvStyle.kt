package chart.style

/**
 * @param color OBV线的color
 */
data class ObvStyle(
    val color: Int
)
