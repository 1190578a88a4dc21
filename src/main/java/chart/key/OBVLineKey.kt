/*
 * Closed set of OBV line keys holding the single Obv object.
 */
package chart.key

sealed interface OBVLineKey : LineKey {
    object Obv : OBVLineKey
}
