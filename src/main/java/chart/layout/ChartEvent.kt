/*
 * Identifies a chart event by its key, its list of event ids and its drawing resource, and
 * compares all three for equality.
 */
package chart.layout

class ChartEvent(
    val key: Long,
    val eventContainer: ChartEventContainer,
    val res: ChartEventResource,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChartEvent) return false
        if (key != other.key) return false
        if (eventContainer != other.eventContainer) return false
        // The two resource classes shown keep identity equality, so resources that look equal
        // still differ unless they are the same instance.
        return res == other.res
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + eventContainer.hashCode()
        result = 31 * result + res.hashCode()
        return result
    }

    override fun toString(): String = "ChartEvent(key=$key, eventContainer=$eventContainer, res=$res)"
}
