package chart.style

/**
 * @param upColor 上涨成交量柱的color
 * @param downColor 下跌成交量柱的color
 * @param smaColor 成交量SMA线的color
 */
data class VolStyle(
    val upColor: Int,
    val downColor: Int,
    val smaColor: Int
)
