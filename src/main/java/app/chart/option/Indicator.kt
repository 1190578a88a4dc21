/*
 * Closed set of four singleton indicator keys, each usable as a LineKey too.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Indicator : LineKey {

    object IndicatorLine : Indicator

    object IndicatorBar : Indicator

    object IndicatorDot : Indicator


    object IndicatorArea : Indicator
}
