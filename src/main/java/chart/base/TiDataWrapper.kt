/*
 * Mutable holder whose data InfoBoxDrawer.setData replaces in place.
 */
package chart.base

import chart.key.LineKey
import app.indicator.data.LineMapTiData

data class TiDataWrapper<KEY : LineKey, DATA : LineMapTiData<KEY>>(var data: DATA)
