/*
 * One y-axis tick: value, display text, and label and grid-line flags.
 */
package chart.data

internal data class YAxisValue(
    internal val value: Double,
    internal val text: String,
    internal val isDrawLabel :Boolean,
    internal val isDrawGridLine :Boolean
)
