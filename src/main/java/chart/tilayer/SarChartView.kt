/*
 * Draws an StcSlowState with an StcLineRenderer in the multi-state indicator layer, keeping the
 * renderer's state equal to the view's state.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.data.STCSlowTiData
import app.indicator.state.StcSlowState
import chart.key.StcSlowLineKey
import chart.stc.StcLineRenderer

internal class SarChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<StcLineRenderer, StcSlowState, StcSlowLineKey, STCSlowTiData> (context, attrs, defStyleAttr) {
    override var state = StcSlowState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // Built with the default StcSlowState, and later assignments reach it through the setter.
        drawer = StcLineRenderer(context, state)
    }
}
