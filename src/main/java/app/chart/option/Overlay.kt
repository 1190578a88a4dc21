/*
 * Closed set of four singleton overlay keys, each usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Overlay : LineKey {

    object OverlayMask : Overlay

    object OverlayDim : Overlay


    object OverlayPulse : Overlay


    object OverlayFade : Overlay
}
