/*
 * WillPrMarker line keys: Will and Sma, as two separate objects.
 */
package chart.key

sealed interface WillPrMarker : LineKey {
    object Sma : WillPrMarker
    object Will : WillPrMarker
}
