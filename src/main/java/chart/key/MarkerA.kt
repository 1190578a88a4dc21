package chart.key

/**
 * Three singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerA : LineKey {
    object MarkerAVariantA : MarkerA
    object MarkerAVariantB : MarkerA
    object MarkerAVariantC : MarkerA
}
