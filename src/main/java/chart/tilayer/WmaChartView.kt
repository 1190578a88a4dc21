package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.WmaLineDrawer
import app.indicator.data.WMATiData
import app.indicator.state.WmaState
import chart.key.WmaMarker

/**
 * Draws with a WmaLineDrawer and holds a WmaState as its single state.
 */
internal class WmaChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SingleStateChartView<WmaLineDrawer, WmaState, WmaMarker, WMATiData> (context, attrs, defStyleAttr) {
    override var state = WmaState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // Runs after the state initializer, which skips the setter, so the drawer starts with the
        // default WmaState.
        drawer = WmaLineDrawer(context, state)
    }
}
