package app.chart.option

/**
 * Sealed, so a when over Border covers both.
 */
sealed interface Border : LineKey {

    object BorderSolid : Border

    object BorderDashed : Border
}
