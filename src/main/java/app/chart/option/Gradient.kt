/*
 * Sealed key type with one singleton, GradientLinear, usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Gradient : LineKey {

    object GradientLinear : Gradient
}
