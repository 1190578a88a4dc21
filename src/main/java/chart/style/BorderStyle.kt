/*
 * Line style for each border side, any of which may be null; the one-argument constructor uses one
 * line for all four sides.
 */
package chart.style

data class BorderStyle(
    val left: LineStyle?,
    val top: LineStyle?,
    val right: LineStyle?,
    val bottom: LineStyle?,
) {
    constructor(
        line: LineStyle?
    ) : this(line, line, line, line)
}
