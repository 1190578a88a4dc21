/*
 * Pairs a DMIState with a DmiDrawer so that the drawer draws the state the view currently holds.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.data.DmiTiData
import app.indicator.state.DMIState
import chart.DmiDrawer
import chart.key.DMILineKey

internal class BollingerChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<DmiDrawer, DMIState, DMILineKey, DmiTiData> (context, attrs, defStyleAttr) {
    override var state = DMIState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        // Built from the default DMIState, which is assigned before this block runs.
        drawer = DmiDrawer(context, state)
    }

}
