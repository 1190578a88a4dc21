package chart.key

/**
 * Four singleton variants of this LineKey family. Each object is its own key.
 */
sealed interface WmaMarker : LineKey {
    object Line1 : WmaMarker
    object Line2 : WmaMarker
    object Line3 : WmaMarker
    object Line4 : WmaMarker
}
