/*
 * Hosts a BollingerBandsDrawer for a BBState in the single-state layer, and passes each assignment
 * to state on to the drawer.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.indicator.data.BBTiData
import app.indicator.state.BBState
import bollingerbands.BollingerBandsDrawer
import chart.key.BBLineKey

internal class TrendChartView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SingleStateChartView<BollingerBandsDrawer, BBState, BBLineKey, BBTiData> (context, attrs, defStyleAttr) {
    override var state = BBState.getDefault()
        set(value) {
            // Updating the field first keeps the getter and the drawer in agreement.
            field = value
            drawer.state = value
        }

    init {
        drawer = BollingerBandsDrawer(context, state)
    }
}
