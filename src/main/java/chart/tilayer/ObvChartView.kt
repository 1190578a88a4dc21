/*
 * Binds a RocState to a RocChartDrawer, and the setter copies each new state to the drawer so the
 * next repaint uses it.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.data.RocTiData
import app.indicator.state.RocState
import chart.key.ROCLineKey
import chart.roc.RocChartDrawer

internal class ObvChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<RocChartDrawer, RocState, ROCLineKey, RocTiData>(context, attrs, defStyleAttr) {
    override var state = RocState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // The drawer is built once from the default RocState.
        drawer = RocChartDrawer(context, state)
    }

}
