package chart.style

/**
 * 主图的样式
 *
 * @param candleUpColor K线上涨颜色
 * @param candleDownColor K线下跌颜色
 * @param barUpColor 柱状图上涨颜色
 * @param barDownColor 柱状图下跌颜色
 * @param lineColor 线样式
 * @param areaColor 区域填充的颜色
 * @param areaBorderColor 区域填充的边框样式
 */
data class MainChartStyle(
    val candleUpColor: Int,
    val candleDownColor: Int,
    val barUpColor: Int,
    val barDownColor: Int,
    val lineColor: LineStyle,
    val areaColor: List<Int>,
    val areaBorderColor: LineStyle?
) {
    /**
     * Overrides the generated toString. areaColor prints as a list, and equals compares it element
     * by element; the constructor accepts an empty list.
     */
    override fun toString(): String {
        return "MainChartStyle(candleUpColor=$candleUpColor, candleDownColor=$candleDownColor, barUpColor=$barUpColor, barDownColor=$barDownColor, lineColor=$lineColor, areaColor=$areaColor, areaBorderColor=$areaBorderColor)"
    }
}
