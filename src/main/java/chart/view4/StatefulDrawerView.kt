/*
 * Holds a SmaState2 and keeps the WmaLineDrawer in step with it: the drawer is built from the
 * default state, and every later state assignment is passed on to it.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Overlay
import app.chart.tiformat.WmaTiData
import app.chart.wma.WmaLineDrawer
import app.model.SmaState2

class StatefulDrawerView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SingleStateChartView<WmaLineDrawer, SmaState2, Overlay, WmaTiData>(context, attrs, defStyleAttr) {

    override var state = SmaState2.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // This runs after the state initializer above, so the drawer starts with the default
        // state.
        drawer = WmaLineDrawer(context, state)
    }
}
