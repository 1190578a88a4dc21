/*
 * Specialises TiInfoDrawer for IndicatorState and BaseTiData, and formats values with three
 * decimals.
 */
package chart

import app.indicator.state.IndicatorState

import android.content.Context
import chart.key.LineKey
import app.chart.tiformat.BaseTiData

abstract class FormattedIndicatorDrawer<STATE : IndicatorState, KEY : LineKey, DATA : BaseTiData<KEY>>(context: Context, state: STATE) : TiInfoDrawer<STATE, KEY, DATA>(context, state) {
    /**
     * Example: 1234.5 prints as 1,234.500 with English locale symbols.
     */
    override var numberFormat = "#,##0.000"
}
