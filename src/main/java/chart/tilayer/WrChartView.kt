/*
 * Couples an ObvState with an ObvChartDrawer, copying each state set on the view into the drawer
 * for the next draw.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.data.ObvTiData
import app.indicator.state.ObvState
import chart.key.OBVLineKey
import obv.ObvChartDrawer

internal class WrChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<ObvChartDrawer, ObvState, OBVLineKey, ObvTiData>(context, attrs, defStyleAttr) {
    override var state = ObvState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // Constructed from the default ObvState assigned just above.
        drawer = ObvChartDrawer(context, state)
    }

}
