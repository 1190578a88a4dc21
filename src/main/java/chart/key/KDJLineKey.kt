package chart.key

/**
 * Three singleton variants of this LineKey family. Each object is its own key.
 */
sealed interface KDJLineKey : LineKey {
    object D : KDJLineKey
    object J : KDJLineKey
    object K : KDJLineKey
}
