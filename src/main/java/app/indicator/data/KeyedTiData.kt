/*
 * Marks indicator results whose lines live in the shared keyed map.
 */
package app.indicator.data

import chart.key.LineKey

sealed class KeyedTiData<KEY : LineKey> : LineMapTiData<KEY>()
