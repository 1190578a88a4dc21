/*
 * Narrows TiInfoDrawer to IndicatorStateBase states and TiData data, and adds no behaviour of its
 * own.
 */
package chart

import app.indicator.state.IndicatorStateBase

import android.content.Context
import chart.key.LineKey
import app.chart.tiformat.TiData

abstract class BaseIndicatorDrawer<STATE : IndicatorStateBase, KEY : LineKey, DATA : TiData<KEY>>(context: Context, state: STATE) : TiInfoDrawer<STATE, KEY, DATA>(context, state)
