/*
 * Base for info-box drawers whose values print with grouping and three decimals through
 * InfoBoxDrawer.getValue.
 */
package chart.base

import android.content.Context
import chart.key.LineKey
import app.indicator.state.IndicatorState
import app.indicator.data.BaseTiData

abstract class FormattedDrawer<STATE : IndicatorState, KEY : LineKey, DATA : BaseTiData<KEY>>(
        context: Context,
        state: STATE
) : InfoBoxDrawer<STATE, KEY, DATA>(context, state) {
    /**
     * DecimalFormat pattern: in an English locale, 1234.5 prints as 1,234.500.
     */
    override var numberFormat: String = "#,##0.000"
}
