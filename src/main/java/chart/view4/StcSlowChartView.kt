/*
 * Pairs a StcChart with an StcSlowState, so the inherited refreshData loads STCSlowTiData with
 * Grid keys.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Grid
import app.chart.tiformat.STCSlowTiData
import app.model.StcSlowState
import chart.stc.StcChart

@Suppress("unused")
class StcSlowChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<StcChart, StcSlowState, Grid, STCSlowTiData>(context, attrs, defStyleAttr) {

    /**
     * Set by writing the field directly. The setter, which would touch the not yet assigned
     * drawer, runs only on later assignments.
     */
    override var state: StcSlowState = StcSlowState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        drawer = StcChart(context, state)
    }
}
