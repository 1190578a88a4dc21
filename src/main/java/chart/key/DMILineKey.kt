package chart.key

/**
 * Four singleton variants of this LineKey family. Each object is its own key.
 */
sealed interface DMILineKey : LineKey {
    object Adx : DMILineKey
    object Adxr : DMILineKey
    object NegativeDi : DMILineKey
    object PositiveDi : DMILineKey
}
