/*
 * Connects a BollingerBandsRenderer to an AreaState through the single-state base, so refreshData
 * fetches BBTiData for the current state.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.bollinger.BollingerBandsRenderer
import app.chart.option.Selection
import app.chart.tiformat.BBTiData
import app.model.AreaState

class BollingerChartView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SingleStateChartView<BollingerBandsRenderer, AreaState, Selection, BBTiData>(context, attrs, defStyleAttr) {
    /**
     * The initializer writes the backing field without running the setter, which matters because
     * drawer is not assigned until init.
     */
    override var state: AreaState = AreaState.getDefault()
        set(value) {
            field = value
            drawer.state = value
        }

    init {
        drawer = BollingerBandsRenderer(context, state)
    }
}
