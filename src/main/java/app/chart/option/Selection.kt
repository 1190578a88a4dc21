/*
 * Closed set of three singleton selection keys, each usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Selection : LineKey {

    object SelectionSingle : Selection

    object SelectionMultiple : Selection

    object SelectionNone : Selection
}
