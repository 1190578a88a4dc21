/*
 * Sealed key type with one singleton, LabelPlain, usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Label : LineKey {

    object LabelPlain : Label
}
