/*
 * Multi-state view that attaches a WillPrChartRenderer to a WillPRState, letting the inherited
 * refreshData supply WillPrTiData with Background keys.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Background
import app.chart.tiformat.WillPrTiData
import app.chart.willpr.WillPrChartRenderer
import app.model.WillPRState

@Suppress("unused")
class WillPrChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MultiStateChartView<WillPrChartRenderer, WillPRState, Background, WillPrTiData>(context, attrs, defStyleAttr) {

    override var state: WillPRState = WillPRState.getDefault()
        set(value) {
            field = value
            // The renderer is told about each new state. The view's own copy is what refreshData
            // uses to pick the data to fetch.
            drawer.state = value
        }

    init {
        drawer = WillPrChartRenderer(context, state)
    }
}
