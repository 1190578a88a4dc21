/*
 * Hosts a StochasticLineRenderer driven by an StcFastState, and forwards each state assignment to
 * the renderer before the next draw.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.chart.stochastic.StochasticLineRenderer
import app.indicator.data.STCFastTiData
import app.indicator.state.StcFastState
import chart.key.StcFastLineKey

internal class DmiChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<StochasticLineRenderer, StcFastState, StcFastLineKey, STCFastTiData> (context, attrs, defStyleAttr) {
    override var state = StcFastState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // Property initializers run first, so state already holds the default StcFastState here.
        drawer = StochasticLineRenderer(context, state)
    }
}
