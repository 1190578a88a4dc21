/*
 * Represents a closed interval of floats. Any range that fails start <= endInclusive counts as
 * empty, including one with NaN. Every empty range equals every other empty range.
 */
package app.ranges

/**
 * A range of values of type `Float`.
 */
private class ClosedFloatRange(
    private val start: Float,
    private val endInclusive: Float,
) : ClosedRange<Float> {

    override fun contains(value: Float): Boolean = value >= start && value <= endInclusive

    fun isEmpty(): Boolean = !(start <= endInclusive)

    override fun equals(other: Any?): Boolean =
        other is ClosedFloatRange && (isEmpty() && other.isEmpty() ||
                start == other.start && endInclusive == other.endInclusive)

    /**
     * All empty ranges hash to -1, which keeps this consistent with equals.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * start.hashCode() + endInclusive.hashCode()

    override fun toString(): String = "$start..$endInclusive"
}
