/*
 * Multi-state view wiring a KdjDrawer to a CciState; refreshing data looks up KDJTiData keyed by
 * Highlight for whichever state is current.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Highlight
import app.chart.tiformat.KDJTiData
import app.model.CciState
import chart.kdj.KdjDrawer

@Suppress("unused")
class KdjChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<KdjDrawer, CciState, Highlight, KDJTiData>(context, attrs, defStyleAttr) {

    override var state: CciState = CciState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // Passing state here gives the drawer the default CciState, since the setter never runs
        // during construction.
        drawer = KdjDrawer(context, state)
    }
}
