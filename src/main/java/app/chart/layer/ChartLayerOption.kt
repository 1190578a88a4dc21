package app.chart.layer

/**
 * Sealed, so a when covering all ten objects needs no else branch.
 */
sealed interface ChartLayerOption {
    object First : ChartLayerOption
    object Second : ChartLayerOption
    object Third : ChartLayerOption
    object Fourth : ChartLayerOption
    object Fifth : ChartLayerOption
    object Sixth : ChartLayerOption
    object Seventh : ChartLayerOption
    object Eighth : ChartLayerOption
    object Ninth : ChartLayerOption
    object Tenth : ChartLayerOption
}
