/*
 * Narrows the shared base to states of type SubTiState and data of type TiData. It adds no
 * members, only these bounds for its subclasses.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.LineKey
import app.chart.tiformat.TiData
import app.model.SubTiState
import chart.BaseTiDrawer

sealed class MultiStateChartView<DRAWER : BaseTiDrawer<STATE, KEY, DATA>, STATE : SubTiState, KEY : LineKey, DATA : TiData<KEY>>
    (context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : BaseChartView<DRAWER, STATE, KEY, DATA>(context, attrs, defStyleAttr)
