/*
 * Closed set of three singleton highlight keys, each usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Highlight : LineKey {

    object HighlightPoint : Highlight

    object HighlightRange : Highlight


    object HighlightBand : Highlight
}
