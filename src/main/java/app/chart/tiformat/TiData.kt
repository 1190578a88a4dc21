/*
 * Sealed LineMap subtype that the key-specific indicator data classes extend.
 */
package app.chart.tiformat

import app.chart.option.LineKey

sealed class TiData<KEY : LineKey> : LineMap<KEY>()
