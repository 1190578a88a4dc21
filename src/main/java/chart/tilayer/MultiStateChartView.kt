package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.data.KeyedTiData
import app.indicator.state.IndicatorStateBase
import chart.base.AbstractIndicatorDrawer
import chart.key.LineKey

/**
 * Base class for indicator chart views whose state is an [IndicatorStateBase].
 *
 * @param DRAWER Type of the [AbstractIndicatorDrawer].
 * @param STATE Type of [IndicatorStateBase].
 * @param KEY Type of [LineKey].
 * @param DATA Type of [KeyedTiData].
 *
 * @see BaseChartView
 */
internal sealed class MultiStateChartView<
        DRAWER: AbstractIndicatorDrawer<STATE, KEY, DATA>,
        STATE: IndicatorStateBase,
        KEY: LineKey,
        DATA: KeyedTiData<KEY>
        > (
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : BaseChartView<DRAWER, STATE, KEY, DATA> (context, attrs, defStyleAttr)
