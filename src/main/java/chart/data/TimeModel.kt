/*
 * Describes a trading day as one or two sessions from integer open and close times. It exposes
 * them as a list of ranges plus the close time of the last session, and compares and hashes
 * instances by the four input times.
 */
package chart.data

class TimeModel(val amOpen: Int, val amClose :Int, val pmOpen: Int, val pmClose :Int) {
    /**
     * When the morning close equals the afternoon open there is no break, so one range is built,
     * e.g. 900, 1130, 1130, 1500 gives 900..1500; the two-argument constructor passes 0 for both
     * middle values, so it also takes this branch.
     */
    val timeSections: List<TradeTimeRange> =
        if (amClose == pmOpen) listOf(TradeTimeRange(amOpen, pmClose)) else listOf(TradeTimeRange(amOpen, amClose), TradeTimeRange(pmOpen, pmClose))

    /**
     * The list always holds one or two ranges, so last() cannot fail here.
     */
    val lastTime: Long = timeSections.last().end
    // Single continuous session without a midday break.
    constructor(openTime: Int, closeTime: Int): this(openTime,0,0, closeTime)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeModel) return false

        if (amOpen != other.amOpen) return false
        if (amClose != other.amClose) return false
        if (pmOpen != other.pmOpen) return false
        if (pmClose != other.pmClose) return false

        return true
    }

    override fun hashCode(): Int {
        var result = amOpen.hashCode()
        result = 31 * result + amClose.hashCode()
        result = 31 * result + pmOpen.hashCode()
        result = 31 * result + pmClose.hashCode()
        return result
    }

    override fun toString(): String {
        return "TimeModel(amOpen=$amOpen, amClose=$amClose, pmOpen=$pmOpen, pmClose=$pmClose)"
    }
}
