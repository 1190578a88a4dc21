package chart.key

/**
 * Two singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerI : LineKey {
    object MarkerIVariantA : MarkerI
    object MarkerIVariantB : MarkerI
}
