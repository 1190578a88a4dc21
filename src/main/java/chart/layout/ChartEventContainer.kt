package chart.layout

/**
 * Inline wrapper whose equality compares the eventIDs lists by content. It reads as the list of
 * event ids itself, which is what the event layer hands to its selection listener.
 */
@JvmInline
value class ChartEventContainer(
    private val eventIDs: List<String>
) : List<String> by eventIDs
