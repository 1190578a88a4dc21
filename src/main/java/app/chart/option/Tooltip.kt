package app.chart.option

/**
 * Sealed, so a when over Tooltip covers both.
 */
sealed interface Tooltip : LineKey {

    object TooltipSimple : Tooltip

    object TooltipDetailed : Tooltip

}
