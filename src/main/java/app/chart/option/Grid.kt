package app.chart.option

/**
 * Sealed, so a when over Grid covers both.
 */
sealed interface Grid : LineKey {

    object GridMajor : Grid

    object GridMinor : Grid
}
