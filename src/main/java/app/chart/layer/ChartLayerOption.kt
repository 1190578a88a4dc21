/*
 * Lists, as singleton cases of a sealed interface, the ten kinds of layer a chart is built from,
 * so when expressions over them can be exhaustive.
 */
package app.chart.layer

sealed interface ChartLayerOption {
    object Background : ChartLayerOption
    object Highlight : ChartLayerOption
    object GridLine : ChartLayerOption
    object Bar : ChartLayerOption
    object PreviousClose : ChartLayerOption
    object TiLayers : ChartLayerOption
    object Axis : ChartLayerOption
    object TiInfo : ChartLayerOption
    object Event : ChartLayerOption
    object CrossValue : ChartLayerOption
}
