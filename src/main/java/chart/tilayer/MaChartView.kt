/*
 * Draws a SarState through a SarChartRenderer as a single-state indicator layer, with the
 * renderer's state following the view's state.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.data.SARTiData
import app.indicator.state.SarState
import chart.key.SarLineKey
import sar.SarChartRenderer

internal class MaChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SingleStateChartView<SarChartRenderer, SarState, SarLineKey, SARTiData>(context, attrs, defStyleAttr) {
    override var state = SarState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // Receives the default SarState, which was already set by the property initializer above.
        drawer = SarChartRenderer(context, state)
    }
}
