package chart.layout

/**
 * Inline wrapper whose equality compares the eventIDs lists by content.
 */
@JvmInline
value class ChartEventContainer(
    private val eventIDs: List<String>
)
