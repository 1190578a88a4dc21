/*
 * Binds a VolState to a VolumeChartRenderer in the multi-state indicator layer, keeping the
 * renderer's state equal to the view's state.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.data.VOLTiData
import app.indicator.state.VolState
import chart.key.VolMarker
import chart.volume.VolumeChartRenderer

internal class ArrowChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<VolumeChartRenderer, VolState, VolMarker, VOLTiData>(context, attrs, defStyleAttr) {
    override var state = VolState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // Runs after the state initializer, so the renderer starts from the default VolState; the
        // initializer bypasses the setter, so drawer is not touched before this point.
        drawer = VolumeChartRenderer(context, state)
    }
}
