package chart.style

/**
 * @param color W%R线的color
 * @param smaColor W%R的SMA线的color
 */
data class WillPRStyle(
    val color: Int,
    val smaColor: Int
)
