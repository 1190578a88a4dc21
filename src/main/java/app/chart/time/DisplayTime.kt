/*
 * Pairs a chart time key with mutable flags for drawing its grid line and its label, which
 * setDrawState sets together or separately.
 */
package app.chart.time

import java.util.Objects

class DisplayTime(
    val timeKey: Long,
    var isDrawGridLine: Boolean,
    var isDrawLabel: Boolean
) {

    constructor(timeKey: Long) : this(timeKey, false, false)

    /**
     * Only timeKey counts, so two entries for the same time are equal whatever their flags, and
     * the flags may change while an entry sits in a hash set.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DisplayTime) {
            return false
        }
        val displayTime = other
        return displayTime.timeKey == timeKey
    }

    override fun hashCode(): Int {
        return Objects.hash(timeKey)
    }

    fun setDrawState (state: Boolean) {
        setDrawState(state, state)
    }

    fun setDrawState(isDrawGridLine: Boolean, isDrawLabel: Boolean) {
        this.isDrawGridLine = isDrawGridLine
        this.isDrawLabel = isDrawLabel
    }

    override fun toString(): String {
        return ("DisplayTime(timeKey=" + this.timeKey + ", isDrawGridLine=" + this.isDrawGridLine + ", isDrawLabel=" + this.isDrawLabel + ')')
    }
}
