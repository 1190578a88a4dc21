package app.chart.option

/**
 * Sealed with a single case, LabelPlain, for now.
 */
sealed interface Label : LineKey {

    object LabelPlain : Label
}
