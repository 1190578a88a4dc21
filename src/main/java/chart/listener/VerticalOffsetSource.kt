/*
 * Supplies vertical offsets; a custom offset counts as available when either value is non-zero.
 */
package chart.listener

interface VerticalOffsetSource {

    fun isCustomVerticalOffsetAvailable() =
        this.verticalOffset != 0.0f || this.verticalOffsetPercentage != 0.0f

    val verticalOffset: Float

    val verticalOffsetPercentage: Float

}
