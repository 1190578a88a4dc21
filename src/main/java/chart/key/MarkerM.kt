package chart.key

/**
 * Two singleton variants of this LineKey family. Each object is its own key.
 */
interface MarkerM : LineKey {
    object MarkerMVariantA : MarkerM
    object MarkerMVariantB : MarkerM
}
