/*
 * Closed set of two singleton background keys, each usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Background : LineKey {

    object BackgroundColor : Background

    object BackgroundImage : Background
}
