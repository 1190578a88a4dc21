/*
 * Holds the inputs of one chart layer (the data container, display times, indicator states,
 * previous close and highlight value) and rebuilds the data derived from them. Each setter stores
 * its value and, when forceRefresh is true, runs refreshData or refreshHighlightValue at once;
 * otherwise derived data stays stale until the next refresh. refreshData recomputes indicator
 * data, refreshes the filtered list, notifies the callback and then rebuilds the highlight ranges,
 * which read the filtered data.
 */
package app.chart.layer

import app.indicator.state.IndicatorState2

import app.chart.drawer.HighlightRangeRenderer.HighlightRange
import app.chart.style.ChartStyle
import app.indicator.data.TiDataFormatter
import app.chart.label.HighlightTool
import chart.layout.HighlightValue
import chart.data2.ChartDataContainer
import chart.time.DisplayTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.LinkedList

open class ChartLayerData(
    open var internalChartData: ChartDataContainer? = null,
    open var internalDisplayTimeList: List<DisplayTime> = ArrayList(),
    open var isResetRange: Boolean = true,
    open var internalStates: List<IndicatorState2> = ArrayList(),
    open var internalPreviousClose: Double = Double.NaN,
    open var chartStyle: ChartStyle? = null,
    open var internalHighlightValue: HighlightValue? = null,
    open val callback: RefreshCallback
) {

    interface RefreshCallback {
        fun onRefreshData(isStreamingUpdate: Boolean)
        fun onRefreshHighlightValue()
    }

    // Recalculates the TI data of every data pair in parallel on the default dispatcher,
    // then refreshes the filtered list before notifying the callback.
    fun refreshData(isStreamingUpdate: Boolean) {
        // With no container set, nothing is recalculated, but the callback and the highlight
        // refresh below still run.
        chartData?.let { cd ->
            runBlocking {
                // Joining this outer job makes every per-pair job finish before
                // refreshFilteredList runs, and runBlocking blocks the calling thread until then.
                launch {
                    cd.dataPairList.values.forEach { pair ->
                        launch {
                            val pairChartData = pair.chartData
                            // Pairs without chart data are skipped and keep their previous TI
                            // data.
                            if (pairChartData == null) return@launch
                            // Only the calculation runs on Dispatchers.Default; setTiDataMap runs
                            // back on the runBlocking thread.
                            pairChartData.setTiDataMap(withContext(Dispatchers.Default) {
                                // Inactive indicators are left out, so they get no TI data; the
                                // filter is evaluated once per pair.
                                val activeStates = states.filter { it.isActive }
                                TiDataFormatter.calculateTiData(pair.chartData, activeStates)
                            })
                        }
                    }
                }.join()

                cd.refreshFilteredList(displayTimeList)
            }
        }
        callback.onRefreshData(isStreamingUpdate)
        // Runs last because highlight ranges are built from the filtered data refreshed above.
        refreshHighlightValue()
    }

    /**
     * Replaced as a whole by refreshHighlightValue; other classes can only read it.
     */
    internal var highlightContainers = LinkedList<List<HighlightRange>>()
        private set

    val chartData: ChartDataContainer?
        get() = internalChartData

    /**
     * Returns a new mutable copy on each call, so edits by callers never change the stored list.
     */
    val displayTimeList
        get() = internalDisplayTimeList.toMutableList()

    val highlightValue: HighlightValue?
        get() = internalHighlightValue

    val previousClose: Double
        get() = internalPreviousClose

    val states: List<IndicatorState2>
        get() = internalStates

    open fun setPreviousClose(previousClose: Double) {
        internalPreviousClose = previousClose
    }

    fun refreshHighlightValue() {
        highlightContainers.clear()
        // Becomes an empty list if the highlight value, the container, its default chart data or
        // that data's filtered data is null.
        highlightContainers = LinkedList(
            highlightValue?.let { value ->
                chartData?.let { data ->
                    data.getDefaultChartData()?.filteredChartData?.let {
                        HighlightTool.generateHighlightContainers(
                            value,
                            it,
                            data.interval,
                            data.timeZoneType
                        )
                    }
                } ?: emptyList()
            }
                ?: emptyList()
        )
        callback.onRefreshHighlightValue()
    }

    fun setChartData(chartData: ChartDataContainer?, isStreamingUpdate: Boolean, forceRefresh: Boolean) {
        internalChartData = chartData
        // Without forceRefresh only the reference changes.
        if (forceRefresh) this.refreshData(isStreamingUpdate)
    }

    fun setDisplayTimeList(displayTimeList: List<DisplayTime>, forceRefresh: Boolean) {
        internalDisplayTimeList = displayTimeList
        // Display-time and state changes always refresh as non-streaming updates.
        if (forceRefresh) this.refreshData(false)
    }

    fun setHighlightValue(highlightValue: HighlightValue?, forceRefresh: Boolean) {
        internalHighlightValue = highlightValue
        // Rebuilds only the highlight ranges; indicator data is not recalculated.
        if (forceRefresh) refreshHighlightValue()
    }

    fun setStates(states: List<IndicatorState2>, forceRefresh: Boolean) {
        internalStates = states
        if (forceRefresh) this.refreshData(false)
    }
}
