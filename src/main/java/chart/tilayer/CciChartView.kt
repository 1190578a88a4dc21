/*
 * Connects a MACDState to a MacdDrawer and copies every new state into the drawer as it is set.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.chart.macd.MacdDrawer
import app.indicator.data.MacdTiData
import app.indicator.state.MACDState
import chart.key.MACDLineKey

internal class CciChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<MacdDrawer, MACDState, MACDLineKey, MacdTiData> (context, attrs, defStyleAttr) {
    override var state = MACDState.getDefault()
        set(value) {
            // The backing field is set before forwarding, so reading state and reading the
            // drawer's state agree afterwards.
            field = value
            drawer.state = value
        }

    init {
        drawer = MacdDrawer(context, state)
    }
}
