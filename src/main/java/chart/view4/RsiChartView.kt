/*
 * Multi-state view combining an RsiRenderer with an RsiState; data arrives as RSITiData keyed by
 * Tooltip through the shared refreshData.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Tooltip
import app.chart.tiformat.RSITiData
import app.model.RsiState
import chart.rsi.RsiRenderer

@Suppress("unused")
class RsiChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<RsiRenderer, RsiState, Tooltip, RSITiData>(context, attrs, defStyleAttr) {

    override var state: RsiState = RsiState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // Must come after the state declaration, because the renderer is constructed from the
        // already initialized default state.
        drawer = RsiRenderer(context, state)
    }
}
