/*
 * Sealed key type with one singleton, DividerSolid, usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Divider : LineKey {

    object DividerSolid : Divider
}
