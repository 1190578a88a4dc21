package chart.tilayer

import android.content.Context
import android.util.AttributeSet
import app.chart.label.AxisMapper
import app.chart.layer.ChartLayerData
import app.indicator.data.LineMapTiData
import app.indicator.state.IndicatorState2
import chart.base.AbstractIndicatorDrawer
import chart.callback.ChartConfigProvider
import callback.ChartLayerListener
import callback.ChartInfoListener
import chart.callback.DataRefreshListener
import chart.callback.ChartStateMapper.toDataState
import chart.key.LineKey
import com.talrotia.chart.library.main.layer_chart.layers.BaseChartLayer
import java.util.Objects

/**
 * Base class for chart views that can encapsulate working with an [AbstractIndicatorDrawer].
 *
 * @param KEY Type of [LineKey].
 * @param DRAWER Type of [AbstractIndicatorDrawer].
 * @param STATE Type of [IndicatorState2], the internal state object for the indicator.
 * @param DATA Type of [LineMapTiData], the TiData to be used for this indicator.
 *
 * @see SingleStateChartView
 * @see MultiStateChartView
 */
internal sealed class BaseChartView<
        DRAWER: AbstractIndicatorDrawer<STATE, KEY, DATA>,
        STATE: IndicatorState2,
        KEY: LineKey,
        DATA: LineMapTiData<KEY>
        > (
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : BaseChartLayer<DRAWER>(context, attrs, defStyleAttr),
    ChartConfigProvider, ChartLayerListener, ChartInfoListener, DataRefreshListener {
    /**
     * The state of the indicator being encapsulated.
     */
    abstract var state: STATE

    override fun config(xMapper: AxisMapper) = drawer.config(xMapper)

    /**
     * The cast is unchecked, so the caller's DATA must match what toDataState returns for the
     * state, or a ClassCastException appears at the use site.
     */
    fun <DATA: LineMapTiData<*>> getDefaultTiDataNew (state: IndicatorState2) =
        toDataState(this, state) as DATA

    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.RefreshCallback?
    ) {
        // Both the TI data and chartData are read while holding the lock on data, so they come
        // from the same snapshot.
        synchronized(data) {
            // Uses the default TI data for the state when the chain is null or holds nothing for
            // it.
            drawer.setData(
                (data.chartData?.getDefaultChartData()?.filteredChartData?.getTiData(state) as DATA?)
                    ?.takeIf { Objects.nonNull(it) }
                    ?: getDefaultTiDataNew(state)
            )
            // A null anywhere along the chain gives an empty list, so the drawer is never handed
            // null here.
            drawer.setChartData(data.chartData?.getDefaultChartData()?.filteredChartData?.chartDataMap
                ?.values?.toList()
                ?: emptyList())
        }
        // The repaint runs after the lock on data is released.
        repaintChart()
    }
}
