package chart.key

/**
 * Four singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerB : LineKey {
    object MarkerBVariantA : MarkerB
    object MarkerBVariantB : MarkerB
    object MarkerBVariantC : MarkerB
    object MarkerBVariantD : MarkerB
}
