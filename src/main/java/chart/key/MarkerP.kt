package chart.key

/**
 * Four singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerP : LineKey {
    object MarkerPVariantA : MarkerP
    object MarkerPVariantB : MarkerP
    object MarkerPVariantC : MarkerP
    object MarkerPVariantD : MarkerP
}
