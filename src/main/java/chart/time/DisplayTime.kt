/*
 * Marks a chart time key with whether a grid line and a label should be drawn at it. Because
 * equals and hashCode read only timeKey, the flags can change while the object sits in a set or
 * map without breaking lookups.
 */
package chart.time

import java.util.Objects

class DisplayTime(
    val timeKey: Long,
    var isDrawGridLine: Boolean,
    var isDrawLabel: Boolean
) {
    constructor(timeKey: Long) : this(timeKey, false, false)

    // Equality depends on timeKey only
    override fun equals(other: Any?): Boolean {
        val displayTime = other as? DisplayTime ?: return false
        return displayTime.timeKey == timeKey
    }

    override fun hashCode(): Int = Objects.hash(java.lang.Long.valueOf(timeKey))

    /**
     * Sets the grid-line and label flags to the same value.
     */
    fun setDrawState(state: Boolean) {
        setDrawState(state, state)
    }

    fun setDrawState(isDrawGridLine: Boolean, isDrawLabel: Boolean) {
        this.isDrawGridLine = isDrawGridLine
        this.isDrawLabel = isDrawLabel
    }

    override fun toString(): String {
        return "DisplayTime(timeKey=" + timeKey + ", isDrawGridLine=" + isDrawGridLine + ", isDrawLabel=" + isDrawLabel + ")"
    }
}
