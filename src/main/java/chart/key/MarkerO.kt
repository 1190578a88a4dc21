package chart.key

/**
 * Two singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerO : LineKey {
    object MarkerOVariantA : MarkerO
    object MarkerOVariantB : MarkerO
}
