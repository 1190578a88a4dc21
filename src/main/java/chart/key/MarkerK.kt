package chart.key

/**
 * Four singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerK : LineKey {
    object MarkerKVariantA : MarkerK
    object MarkerKVariantB : MarkerK
    object MarkerKVariantC : MarkerK
    object MarkerKVariantD : MarkerK
}
