/*
 * Connects an ObvDrawer to a MaState, with Divider line keys and OBVTiData, on the multi-state
 * base.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Divider
import app.chart.tiformat.OBVTiData
import app.model.MaState
import obv.ObvDrawer

@Suppress("unused")
class ObvChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<ObvDrawer, MaState, Divider, OBVTiData>(context, attrs, defStyleAttr) {

    /**
     * Starts at MaState.getDefault(). The initializer writes the field without the setter, which
     * matters because the drawer is created afterwards in init.
     */
    override var state: MaState = MaState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        drawer = ObvDrawer(context, state)
    }
}
