package chart.key

/**
 * Three singleton variants of this LineKey family. Each object is its own key.
 */
sealed interface BBLineKey : LineKey {
    object Lower : BBLineKey
    object Middle : BBLineKey
    object Upper : BBLineKey
}
