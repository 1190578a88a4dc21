/*
 * Draws several TI states together through one TiInfoDrawer2. Callers set states first.
 * refreshData then builds a map from each state to its data, falling back to getDefaultTiDataNew,
 * while holding a lock on the ChartLayerData. It gives the map to the drawer and repaints.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import app.chart.tiformat.LineMap
import app.model.TiState
import chart.TiInfoDrawer2
import chart.listener.DataRefreshListener
import chart.listener.NumberFormatListener
import chart.listener.TiDataFactory

@Suppress("unused")
class IndicatorChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : chart.view.BaseChartView<TiInfoDrawer2>(context, attrs, defStyleAttr),
    DataRefreshListener,
    NumberFormatListener,
    TiDataFactory {

    /**
     * Also handed to the drawer. refreshData fetches data only for these states, so an empty list
     * yields an empty map.
     */
    var states: List<TiState> = emptyList()
        set(value) {
            field = value
            drawer.states = value
        }

    init {
        drawer = TiInfoDrawer2(context)
    }

    fun calculateTiInfoLayerHeight(): Float = drawer.calculateTiInfoLayerHeight()

    override fun refreshData(data: ChartLayerData, postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?) {
        val tiDataMap: MutableMap<TiState, LineMap<*>> = HashMap()
        synchronized(data) {
            states.forEach { tiState: TiState ->
                tiDataMap[tiState] = data.chartData?.defaultChartData?.filteredChartData?.getTiData(tiState) ?: getDefaultTiDataNew(tiState)!!
            }
        }
        drawer.setData(tiDataMap)
        repaintChart()
    }

    override fun refreshNumberFormat(numberFormat: String, forceRefresh: Boolean) {
        drawer.numberFormat = numberFormat
        // Otherwise the format is only stored and appears on the next repaint.
        if (forceRefresh) {
            repaintChart()
        }
    }

    fun setIndex(index: Int) {
        drawer.index = index
        repaintChart()
    }
}
