/*
 * Narrows the shared base to MainTiState states and BaseTiData data. It declares no members, only
 * these type bounds for the concrete views.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.LineKey
import app.chart.tiformat.BaseTiData
import app.model.MainTiState
import chart.BaseTiDrawer

sealed class SingleStateChartView<DRAWER : BaseTiDrawer<STATE, KEY, DATA>, STATE : MainTiState, KEY : LineKey, DATA : BaseTiData<KEY>>
    (context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : BaseChartView<DRAWER, STATE, KEY, DATA>(context, attrs, defStyleAttr)
