package chart.key

/**
 * Three singleton variants of this LineKey family. Each object is its own key.
 */
sealed interface MACDLineKey : LineKey {
    object Diff : MACDLineKey
    object Macd1 : MACDLineKey
    object Macd2 : MACDLineKey
}
