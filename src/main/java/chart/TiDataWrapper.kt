package chart

import app.chart.option.LineKey
import app.chart.tiformat.LineMap

/**
 * Mutable holder, so setData can swap the indicator data in place.
 */
data class TiDataWrapper<KEY: LineKey, DATA: LineMap<KEY>>(
    var data: DATA,
)
