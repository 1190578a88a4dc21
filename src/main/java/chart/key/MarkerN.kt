package chart.key

/**
 * Two singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerN : LineKey {
    object MarkerNVariantA : MarkerN
    object MarkerNVariantB : MarkerN
}
