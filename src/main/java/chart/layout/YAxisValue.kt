/*
 * One y-axis entry: its value, label text, and flags for drawing the label and grid line.
 */
package chart.layout

data class YAxisValue(
        internal val value: Double,
        internal val text: String,
        internal val isDrawLabel: Boolean,
        internal val isDrawGridLine: Boolean
)
