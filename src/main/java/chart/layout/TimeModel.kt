/*
 * Describes a trading day as one or two time sections given as hhmm integers. When the morning
 * close equals the afternoon open there is no break, so the day is one section from amOpen to
 * pmClose; otherwise there are morning and afternoon sections. Equality and hashing use the four
 * raw hhmm values.
 */
package chart.layout

class TimeModel(
        private val amOpen: Int,
        private val amClose: Int,
        private val pmOpen: Int,
        private val pmClose: Int,
) {
    
    /**
     * Passes 0 for both inner bounds, so amClose equals pmOpen and a single section from amOpen to
     * pmClose results.
     */
    constructor(
            amOpen: Int,
            pmClose: Int
    ) : this(amOpen, 0, 0, pmClose)
    
    val timeSections: List<TimeSection> =
        if (amClose == pmOpen) listOf(TimeSection(amOpen, pmClose))
        else listOf(TimeSection(amOpen, amClose), TimeSection(pmOpen, pmClose))
    /**
     * The last section's end in milliseconds from midnight; for example, pmClose 1500 gives
     * 54,000,000.
     */
    val lastTime: Long = timeSections.last().end
    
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
        var result = amOpen
        result = 31 * result + amClose
        result = 31 * result + pmOpen
        result = 31 * result + pmClose
        return result
    }

    override fun toString(): String {
        return "TimeModel(amOpen=$amOpen, amClose=$amClose, pmOpen=$pmOpen, pmClose=$pmClose)"
    }
}
