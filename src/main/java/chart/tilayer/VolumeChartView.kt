package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.data.RSITiData
import app.indicator.state.RsiState
import chart.key.RsiLineKey
import chart.rsi.RsiRenderer

/**
 * Draws with an RsiRenderer. Its state is an RsiState, and the drawer is kept in step through the
 * setter.
 */
internal class VolumeChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<RsiRenderer, RsiState, RsiLineKey, RSITiData> (context, attrs, defStyleAttr) {
    override var state = RsiState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // This runs after the state initializer, so the drawer is built with the default RsiState.
        drawer = RsiRenderer(context, state)
    }
}
