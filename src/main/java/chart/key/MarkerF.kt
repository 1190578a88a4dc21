package chart.key

/**
 * Three singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerF : LineKey {
    object MarkerFVariantA : MarkerF
    object MarkerFVariantB : MarkerF
    object MarkerFVariantC : MarkerF
}
