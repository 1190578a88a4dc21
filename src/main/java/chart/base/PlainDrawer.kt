/*
 * Base for info-box drawers over KeyedTiData; it adds nothing, so subclasses still supply
 * numberFormat.
 */
package chart.base

import android.content.Context
import chart.key.LineKey
import app.indicator.state.IndicatorStateBase
import app.indicator.data.KeyedTiData

abstract class PlainDrawer<STATE : IndicatorStateBase, KEY : LineKey, DATA : KeyedTiData<KEY>>(
        context: Context,
        state: STATE
) : InfoBoxDrawer<STATE, KEY, DATA>(context, state)
