package app.chart.option

/**
 * Sealed, so a when over Legend covers both.
 */
sealed interface Legend : LineKey {

    object LegendTop : Legend

    object LegendBottom : Legend
}
