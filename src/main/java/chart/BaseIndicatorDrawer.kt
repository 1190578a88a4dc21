package chart

import android.content.Context
import app.chart.option.LineKey
import app.chart.tiformat.TiData
import app.model.SubTiState

/**
 * Sub-chart indicator drawer. Subclasses supply numberFormat.
 */
abstract class BaseIndicatorDrawer<STATE : SubTiState, KEY : LineKey, DATA : TiData<KEY>>(context: Context, state: STATE) : TiInfoDrawer<STATE, KEY, DATA>(context, state)
