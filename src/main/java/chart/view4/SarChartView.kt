/*
 * Single-state view that feeds a SarDrawer from a ChartState, with Gradient keys and SARTiData
 * supplied by the inherited refreshData.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Gradient
import app.chart.tiformat.SARTiData
import app.model.ChartState
import chart.sar.SarDrawer

@Suppress("unused")
class SarChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SingleStateChartView<SarDrawer, ChartState, Gradient, SARTiData>(context, attrs, defStyleAttr) {

    override var state: ChartState = ChartState.getDefault()
        set(value) {
            field = value
            // The new state is stored before the drawer sees it, so both hold the same value once
            // the setter returns.
            drawer.state = value
        }

    init {
        drawer = SarDrawer(context, state)
    }
}
