/*
 * Closed set of Rsi line keys: RsiLine and SmaLine.
 */
package chart.key

sealed interface RsiLineKey : LineKey {
    object RsiLine : RsiLineKey
    object SmaLine : RsiLineKey
}
