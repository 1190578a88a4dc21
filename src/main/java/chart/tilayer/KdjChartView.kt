/*
 * Pairs a KDJState with a KdjChartDrawer in the multi-state layer and forwards each state
 * assignment to the drawer.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.chart.kdj.KdjChartDrawer
import app.indicator.data.KdjTiData
import app.indicator.state.KDJState
import chart.key.KDJLineKey

internal class KdjChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<KdjChartDrawer, KDJState, KDJLineKey, KdjTiData> (context, attrs, defStyleAttr) {
    override var state = KDJState.getDefault()
        set(value) {
            // Stored first and then forwarded, so both hold the same KDJState.
            field = value
            drawer.state = value
        }

    init {
        drawer = KdjChartDrawer(context, state)
    }
}
