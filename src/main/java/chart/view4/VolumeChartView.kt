/*
 * Module-internal multi-state view that connects a VolumeDrawer to an SmaState, receiving
 * VolTiData keyed by Border.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Border
import app.chart.tiformat.VolTiData
import app.model.SmaState
import chart.volume.VolumeDrawer

internal class VolumeChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<VolumeDrawer, SmaState, Border, VolTiData>(context, attrs, defStyleAttr) {
    override var state: SmaState = SmaState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // Built from the default SmaState, which the property initializer above has already set.
        drawer = VolumeDrawer(context, state)
    }
}
