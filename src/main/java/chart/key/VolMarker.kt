/*
 * VolMarker line keys: Vol and Sma, as two separate objects.
 */
package chart.key

sealed interface VolMarker : LineKey {
    object Sma : VolMarker
    object Vol : VolMarker
}
