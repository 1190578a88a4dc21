/*
 * Closed set of two singleton legend keys, each usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Legend : LineKey {

    object LegendTop : Legend

    object LegendBottom : Legend
}
