package chart.key

/**
 * Four singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerC : LineKey {
    object MarkerCVariantA : MarkerC
    object MarkerCVariantB : MarkerC
    object MarkerCVariantC : MarkerC
    object MarkerCVariantD : MarkerC
}
