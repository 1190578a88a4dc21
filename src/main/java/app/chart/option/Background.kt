package app.chart.option

/**
 * Sealed, so a when over Background covers both.
 */
sealed interface Background : LineKey {

    object BackgroundColor : Background

    object BackgroundImage : Background
}
