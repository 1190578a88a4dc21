/*
 * Binds the line map to keys that implement LineKey and adds nothing else.
 */
package app.chart.tiformat

import app.chart.option.LineKey

abstract class BaseTiData<KEY : LineKey> : LineMap<KEY>()
