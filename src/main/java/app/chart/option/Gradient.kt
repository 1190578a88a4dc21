package app.chart.option

/**
 * Sealed with a single case, GradientLinear, for now.
 */
sealed interface Gradient : LineKey {

    object GradientLinear : Gradient
}
