/*
 * Pairs a text style with a line style for showing cross values.
 */
package chart.style

data class CrossValueStyle(
    val textStyle: TextStyle,
    val lineStyle: LineStyle
)
