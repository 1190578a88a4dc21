/*
 * Multi-state view that pairs a DmiRenderer with an AdxrState; the inherited refreshData fetches
 * DMITiData for that state.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Indicator
import app.chart.tiformat.DMITiData
import app.model.AdxrState
import indicator.dmi.DmiRenderer

@Suppress("unused")
class DmiChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    MultiStateChartView<DmiRenderer, AdxrState, Indicator, DMITiData>(context, attrs, defStyleAttr) {

    override var state: AdxrState = AdxrState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    /**
     * Runs after the state initializer, so the renderer is built with the default AdxrState.
     */
    init {
        drawer = DmiRenderer(context, state)
    }
}
