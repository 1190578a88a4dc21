/*
 * Mutable holder that lets setData swap the drawer's data in place.
 */
package chart

import chart.key.LineKey
import app.indicator.data.LineMapTiData

data class TiDataWrapper<KEY: LineKey, DATA: LineMapTiData<KEY>>(
    var data: DATA,
)
