/*
 * Wraps a SmaChartRenderer in the single-state indicator layer and keeps its SmaState in step with
 * the view's state property.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.data.SMATiData
import app.indicator.state.SmaState
import chart.indicator.sma.SmaChartRenderer
import chart.key.SmaLineKey

internal class EmaChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SingleStateChartView<SmaChartRenderer, SmaState, SmaLineKey, SMATiData>(context, attrs, defStyleAttr) {
    /**
     * The initializer bypasses the setter, which matters because drawer is not assigned until init
     * below.
     */
    override var state = SmaState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        drawer = SmaChartRenderer(context, state)
    }
}
