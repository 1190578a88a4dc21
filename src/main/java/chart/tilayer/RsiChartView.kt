/*
 * Draws an EMAState with an EmaPainter as a single-state layer and forwards each new state to the
 * painter.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.chart.ema.EmaPainter
import app.indicator.data.EmaTiData
import app.indicator.state.EMAState
import chart.key.EMALineKey

internal class RsiChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SingleStateChartView<EmaPainter, EMAState, EMALineKey, EmaTiData> (context, attrs, defStyleAttr) {
    /**
     * Set without calling the setter, since the painter exists only after init.
     */
    override var state = EMAState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        drawer = EmaPainter(context, state)
    }
}
