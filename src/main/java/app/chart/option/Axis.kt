/*
 * Closed set of four singleton axis keys, each usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Axis : LineKey {

    object AxisX : Axis

    object AxisY : Axis


    object AxisZ : Axis


    object AxisLog : Axis
}
