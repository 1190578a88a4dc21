package chart.style

/**
 * @param color ROC线的color
 * @param zeroColor 零线的color
 */
data class RocStyle(
    val color: Int,
    val zeroColor: Int
)
