/*
 * Closed set of two singleton border keys, each usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Border : LineKey {

    object BorderSolid : Border

    object BorderDashed : Border
}
