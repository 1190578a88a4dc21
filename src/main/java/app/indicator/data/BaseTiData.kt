/*
 * Sealed parent that ties line-map indicator data to one LineKey type.
 */
package app.indicator.data

import chart.key.LineKey

sealed class BaseTiData<KEY : LineKey> : LineMapTiData<KEY>()
