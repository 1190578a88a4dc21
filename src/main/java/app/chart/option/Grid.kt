/*
 * Closed set of two singleton grid keys, major and minor, each a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Grid : LineKey {

    object GridMajor : Grid

    object GridMinor : Grid
}
