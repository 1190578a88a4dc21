/*
 * Multi-state view driving a StochasticChart with an StcFastState; the shared refreshData supplies
 * STCFastTiData keyed by Legend.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Legend
import app.chart.tiformat.STCFastTiData
import app.model.StcFastState
import chart.stochastic.StochasticChart

@Suppress("unused")
class StcFastChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<StochasticChart, StcFastState, Legend, STCFastTiData>(context, attrs, defStyleAttr) {

    override var state: StcFastState = StcFastState.getDefault()
        set(value) {
            field = value
            // Propagating the value here keeps the StochasticChart in step with the view, whose
            // state decides which data refreshData loads next.
            drawer.state = value
        }

    init {
        drawer = StochasticChart(context, state)
    }
}
