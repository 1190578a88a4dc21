package chart.key

/**
 * Four singleton variants of this LineKey family. Each object is its own key.
 */
sealed interface SmaLineKey : LineKey {
    object Line1 : SmaLineKey
    object Line2 : SmaLineKey
    object Line3 : SmaLineKey
    object Line4 : SmaLineKey
}
