/*
 * Runs a RocDrawer against a MacdState, letting the inherited refreshData deliver ROCTiData with
 * Label keys.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Label
import app.chart.tiformat.ROCTiData
import app.model.MacdState
import roc.RocDrawer

@Suppress("unused")
class RocChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<RocDrawer, MacdState, Label, ROCTiData>(context, attrs, defStyleAttr) {

    override var state: MacdState = MacdState.getDefault()
        set(value) {
            field = value
            // Each reassignment reaches the same drawer instance, so a later repaint uses the new
            // state without building a new drawer.
            drawer.state = value
        }

    init {
        drawer = RocDrawer(context, state)
    }
}
