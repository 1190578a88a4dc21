package chart.key

/**
 * Two singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerL : LineKey {
    object MarkerLVariantA : MarkerL
    object MarkerLVariantB : MarkerL
}
