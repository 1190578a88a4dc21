package chart.style

/**
 * @param color RSI线的color
 * @param smaColor SMA线的color
 * @param benchmarkColor 基准线 (30/70) 的color
 * @param benchmark50Color 50基准线的color
 * @param benchmarkTunnelColor 基准线之间区域的color
 */
data class RsiStyle(
    val color: Int,
    val smaColor: Int,
    val benchmarkColor: Int,
    val benchmark50Color: Int,
    val benchmarkTunnelColor: Int
)
