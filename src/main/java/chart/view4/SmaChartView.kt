/*
 * Binds an SmaDrawer to a FourLineState on the single-state base; refreshData then fetches
 * SMATiData with Axis keys for the current state.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.ma.SmaDrawer
import app.chart.option.Axis
import app.chart.tiformat.SMATiData
import app.model.FourLineState

@Suppress("unused")
class SmaChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SingleStateChartView<SmaDrawer, FourLineState, Axis, SMATiData>(context, attrs, defStyleAttr) {

    override var state: FourLineState = FourLineState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // The drawer starts from the default FourLineState, and later changes reach it only
        // through the state setter above.
        drawer = SmaDrawer(context, state)
    }
}
