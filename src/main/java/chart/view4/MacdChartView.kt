/*
 * Pairs a MacdDrawer with a DiffState under the multi-state base, so the shared refreshData
 * supplies MACDTiData keyed by Annotation.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Annotation
import app.chart.tiformat.MACDTiData
import app.model.DiffState
import macd.MacdDrawer

@Suppress("unused")
class MacdChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<MacdDrawer, DiffState, Annotation, MACDTiData>(context, attrs, defStyleAttr) {

    override var state: DiffState = DiffState.getDefault()
        set(value) {
            field = value
            // Keeps the drawer's state equal to the view's. refreshData reads the view's copy, and
            // the drawer draws with its own.
            drawer.state = value
        }

    init {
        drawer = MacdDrawer(context, state)
    }
}
