package chart

import android.content.Context
import app.chart.option.LineKey
import app.chart.tiformat.BaseTiData
import app.model.MainTiState

/**
 * Values show three decimals with grouping. For example, 12345.6789 shows as "12,345.679".
 */
abstract class FormattedIndicatorDrawer<STATE : MainTiState, KEY : LineKey, DATA : BaseTiData<KEY>>(context: Context, state: STATE) : TiInfoDrawer<STATE, KEY, DATA>(context, state) {
    override var numberFormat = "#,##0.000"
}
