package chart.key

/**
 * Three singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerD : LineKey {
    object MarkerDVariantA : MarkerD
    object MarkerDVariantB : MarkerD
    object MarkerDVariantC : MarkerD
}
