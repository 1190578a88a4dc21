/*
 * Holds one highlighted time span with its highlight color and an optional line-color pair, and
 * compares instances by all four fields.
 */
package chart.layout

class SpecificPeriodValue {
    var startTime: Long = 0
        private set
    var endTime: Long = 0
        private set
    var highlightColor: Int = 0
        private set
    val lineColorPair: LineColorPair? = null

    /**
     * Two instances are equal only when start, end, color and line-color pair all match, whatever
     * object they are.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpecificPeriodValue) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (highlightColor != other.highlightColor) return false
        if (lineColorPair != other.lineColorPair) return false

        return true
    }

    /**
     * Mixes the same four fields that equals compares, each step multiplying by 31, so equal
     * instances always hash alike; a null pair adds 0.
     */
    override fun hashCode(): Int {
        var result = startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + highlightColor
        result = 31 * result + (lineColorPair?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SpecificPeriodValue(startTime=$startTime, endTime=$endTime, highlightColor=$highlightColor, lineColorPair=$lineColorPair)"
    }
}
