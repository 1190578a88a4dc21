/*
 * Draws several indicators in one layer through an IndicatorLayerGroup, which receives the state
 * list, the number format, a selected index and a per-state data map. On each refresh, the data
 * for each state is read from the chart's filtered data while holding a lock on the
 * ChartLayerData. If none is found, it falls back to a default built by toDataState, and the
 * finished map is then handed to the group before repainting.
 */
package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import app.indicator.data.LineMapTiData
import app.indicator.state.IndicatorState2
import chart.base.IndicatorLayerGroup
import callback.ChartInfoListener
import chart.callback.ChartNumberFormatListener
import chart.callback.DataRefreshListener
import chart.callback.ChartStateMapper.toDataState
import com.talrotia.chart.library.main.layer_chart.layers.BaseChartLayer

internal class IndicatorLayerView (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartLayer<IndicatorLayerGroup>(context, attrs, defStyleAttr), DataRefreshListener, ChartNumberFormatListener, ChartInfoListener {

    /**
     * Replacing the list pushes it to the group, and refreshData reads this same list, so states
     * added here get data on the next refresh.
     */
    var states: List<IndicatorState2> = emptyList()
        set(value) {
            field = value
            drawer.states = value
        }

    init {
        drawer = IndicatorLayerGroup(context)
    }

    fun calculateTiInfoLayerHeight() = drawer.calculateTiInfoLayerHeight()

    fun <DATA: LineMapTiData<*>> getDefaultTiDataNew (state: IndicatorState2): DATA =
        toDataState(this, state) as DATA

    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.RefreshCallback?
    ) {
        val map = HashMap<IndicatorState2, LineMapTiData<*>>()
        synchronized(data) {
            states.forEach { state ->
                // Fall back to the default data when the chart has none for this state
                val tiData = data.chartData?.getDefaultChartData()?.filteredChartData
                    ?.getTiData(state)
                    ?: getDefaultTiDataNew<LineMapTiData<*>>(state)
                map[state] = tiData
            }
        }
        drawer.setData(map)
        repaintChart()
    }

    override fun refreshNumberFormat(numberFormat: String, forceRefresh: Boolean) {
        drawer.numberFormat = numberFormat
        // Without forceRefresh, the new format is only stored and appears on the next repaint.
        if (forceRefresh) repaintChart()
    }

    fun setIndex(index: Int) {
        drawer.setIndex(index)
        repaintChart()
    }
}
