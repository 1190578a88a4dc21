/*
 * Holds the colors and text styles for marking the high and low values; the secondary constructor
 * reuses one color and one text style for both markers.
 */
package chart.style

/**
 * @param highValueIndicatorColor 最高值指示器颜色
 * @param highValueTextStyle 最高值文本样式
 * @param lowValueIndicatorColor 最低值指示器颜色
 * @param lowValueTextStyle 最低值文本样式
 */
data class HighLowIndicatorStyle(
    val highValueIndicatorColor: Int,
    val highValueTextStyle: TextStyle,
    val lowValueIndicatorColor: Int,
    val lowValueTextStyle: TextStyle
) {
    /**
     * Passes the same color and style into the high and low slots, so both markers look identical.
     */
    constructor(
        indicatorColor: Int,
        textStyle: TextStyle
    ) : this(indicatorColor, textStyle, indicatorColor, textStyle)

    override fun toString(): String {
        return "HighLowIndicatorStyle(highValueIndicatorColor=$highValueIndicatorColor, highValueTextStyle=$highValueTextStyle, lowValueIndicatorColor=$lowValueIndicatorColor, lowValueTextStyle=$lowValueTextStyle)"
    }
}
