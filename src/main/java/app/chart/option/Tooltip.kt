/*
 * Closed set of two singleton tooltip keys, each usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Tooltip : LineKey {

    object TooltipSimple : Tooltip

    object TooltipDetailed : Tooltip

}
