/*
 * Narrows BaseChartView to indicators with an IndicatorState and BaseTiData. Because it is sealed,
 * its subclasses must share this module and package, and it adds no behaviour of its own.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.data.BaseTiData
import app.indicator.state.IndicatorState
import chart.base.AbstractIndicatorDrawer
import chart.key.LineKey

internal sealed class SingleStateChartView<
        DRAWER: AbstractIndicatorDrawer<STATE, KEY, DATA>,
        STATE: IndicatorState,
        KEY: LineKey,
        DATA: BaseTiData<KEY>
        > (
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : BaseChartView<DRAWER, STATE, KEY, DATA> (context, attrs, defStyleAttr)
