package chart.style

/**
 * @param kColor %K线的color
 * @param dColor %D线的color
 */
data class StcStyle(
    val kColor: Int,
    val dColor: Int
)
