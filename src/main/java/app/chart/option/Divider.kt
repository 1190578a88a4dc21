package app.chart.option

/**
 * Sealed with a single case, DividerSolid, for now.
 */
sealed interface Divider : LineKey {

    object DividerSolid : Divider
}
