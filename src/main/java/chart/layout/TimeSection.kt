/*
 * Converts an hhmm open and close pair into milliseconds from midnight, and from that gives slot
 * counts and time offsets within the section.
 */
package chart.layout

class TimeSection(
        private val originalStart: Int,
        private val originalEnd: Int,
        
) {
    /**
     * Splits hhmm into hours and minutes; for example, 930 becomes (9*60+30)*60000 = 34,200,000
     * ms.
     */
    private fun hhmmToMillis(hhmm: Int) =
            (hhmm / 100 * 60 + hhmm % 100) * 60L * 1000L

    val start = hhmmToMillis(originalStart)
    val end = hhmmToMillis(originalEnd)

    /**
     * Interval is in minutes; for example, 0930 to 1130 with 5 gives 7,200,000/5/60/1000 = 24.
     * Integer division drops a partial slot.
     */
    fun getSlots(interval: Int) = (end - start) / interval / 60 / 1000

    /**
     * The argument is in minutes after the section start; the result is in absolute milliseconds
     * from midnight.
     */
    fun getTime(time: Long) = start + time * 60 * 1000

    override fun hashCode() = originalStart * 31 + originalEnd

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeSection) return false
        if (originalStart != other.originalStart) return false
        if (originalEnd != other.originalEnd) return false
        
        return true
    }

    override fun toString(): String = "[${originalStart}-${originalEnd}]"

    companion object
}
