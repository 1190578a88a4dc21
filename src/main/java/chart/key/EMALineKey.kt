package chart.key

/**
 * Four singleton variants of this LineKey family. Each object is its own key.
 */
sealed interface EMALineKey : LineKey {
    object Line1 : EMALineKey
    object Line2 : EMALineKey
    object Line3 : EMALineKey
    object Line4 : EMALineKey
}
