/*
 * Holds a start and end time with a highlight color and an optional color pair, and compares,
 * hashes and prints instances by all four fields, so two periods with equal values match as keys
 * in sets and maps.
 */
package chart.data

class SpecificPeriodValue{
    var startTime : Long = 0
    var endTime : Long = 0
    var highlightColor : Int = 0
    /**
     * A val initialized to null with no other assignment, so it stays null for every instance and
     * adds 0 to the hash.
     */
    val lineColorPair : DeviceTokenUtil? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpecificPeriodValue) return false

        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (highlightColor != other.highlightColor) return false
        if (lineColorPair != other.lineColorPair) return false

        return true
    }

    override fun hashCode(): Int {
        var result = startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + highlightColor.hashCode()
        result = 31 * result + (lineColorPair?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SpecificPeriodValue(startTime=$startTime, endTime=$endTime, highlightColor=$highlightColor, lineColorPair=$lineColorPair)"
    }
}
