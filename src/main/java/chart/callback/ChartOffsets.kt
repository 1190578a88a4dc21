package chart.callback

/**
 * Top and bottom offsets, as both an absolute value and a percentage.
 */
interface ChartOffsets {
    /**
     * 上/下的 offset
     */
    val verticalOffset: Float

    /**
     * 上/下的 offset 百分比
     */
    val verticalOffsetPercentage: Float
}
