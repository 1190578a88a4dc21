/*
 * Holds a WillPrState and draws it with a WillPRLineDrawer, which receives every later state
 * through the setter.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.chart.willpr.WillPRLineDrawer
import app.indicator.data.WILLPRTiData
import app.indicator.state.WillPrState
import chart.key.WillPrMarker

internal class ExtraChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<WillPRLineDrawer, WillPrState, WillPrMarker, WILLPRTiData>(context, attrs, defStyleAttr) {
    override var state = WillPrState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // Created once per view, so later state changes update this drawer in place instead of
        // rebuilding it.
        drawer = WillPRLineDrawer(context, state)
    }
}
