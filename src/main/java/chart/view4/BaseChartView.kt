/*
 * Base for views that draw one indicator state through a typed drawer. refreshData takes a lock on
 * the ChartLayerData and reads two things: the TI data for the current state and the chart's
 * OriginalChartValues. It hands both to the drawer, then repaints once the lock is released.
 * config passes axis mapping straight to the drawer.
 */
package chart.view4

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import app.chart.option.LineKey
import app.chart.tiformat.LineMap
import app.highlight.AxisMapper
import app.highlight.DoubleValueRange
import app.model.TiState
import chart.BaseTiDrawer
import chart.listener.ChartConfigurable
import chart.listener.ChartConfigurator
import chart.listener.DataRefreshListener
import chart.listener.TiDataFactory
import com.talrotia.chart.library.data.OriginalChartValues

sealed class BaseChartView<DRAWER : BaseTiDrawer<STATE, KEY, DATA>, STATE : TiState, KEY : LineKey, DATA : LineMap<KEY>>
    (context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : chart.view.BaseChartView<DRAWER>(context, attrs, defStyleAttr),
    ChartConfigurator,
    DataRefreshListener,
    ChartConfigurable,
    TiDataFactory {
    override fun config(xMapper: AxisMapper): DoubleValueRange = drawer.config(xMapper)

    override fun refreshData(data: ChartLayerData, postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?) {
        synchronized(data) {
            // Falls back to the default TI data when the chart data has none for this state
            val tiData: DATA = data.chartData?.defaultChartData?.filteredChartData?.getTiData(state) ?: getDefaultTiDataNew(state)!!
            drawer.setData(tiData)
            // Any null link in this chain gives an empty list, so the drawer always receives a
            // list; its order follows the map's values.
            val candleList: List<OriginalChartValues> = data.chartData?.defaultChartData?.filteredChartData?.chartDataMap?.values?.toList().orEmpty()
            drawer.setChartData(candleList)
        }
        repaintChart()
    }

    /**
     * Each concrete view supplies this. refreshData reads it on every call to choose which data to
     * fetch.
     */
    abstract var state: STATE
}
