/*
 * Single-state view binding an EmaDrawer to a CandleState, with Decoration as the line-key type
 * and EMATiData as the data.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.option.Decoration
import app.chart.tiformat.EMATiData
import app.model.CandleState
import chart.ema.EmaDrawer

@Suppress("unused")
class EmaChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SingleStateChartView<EmaDrawer, CandleState, Decoration, EMATiData>(context, attrs, defStyleAttr) {

    override var state: CandleState = CandleState.getDefault()
        set(value) {
            field = value
            // The drawer receives each new state, while the view keeps its own copy in the field
            // for refreshData.
            drawer.state = value
        }

    init {
        drawer = EmaDrawer(context, state)
    }
}
