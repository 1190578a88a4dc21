/*
 * Keeps a chart layer's data in a ChartLayerData and passes changes on to registered observers.
 * chartLayerData is built with this object as its refresh callback, so its data and highlight
 * refreshes arrive in onRefreshData and onRefreshHighlightValue and are forwarded to every
 * observer. Each setter writes into chartLayerData, with the caller's forceRefresh passed on as
 * the dispatch flag, and most setters then tell every observer to reset its cross. updateData lets
 * a listener build a new container from the held one and stores it as a streaming update.
 */
package app.gesture

import app.chart.layer.ChartLayerData
import app.chart.time.DisplayTime
import app.indicator.state.IndicatorState
import chart.data.ChartDataContainer
import chart.layout.HighlightValue

abstract class ChartLayerBase<OBSERVER : ChartLayerBase.ChartLayerObserver> : BaseObserverAdapter<OBSERVER>(), ChartLayerData.RefreshCallback {
    override val observers: ArrayList<OBSERVER> = arrayListOf()
    /**
     * Built during construction with this object as the callback. It is open, so a subclass may
     * supply a different instance.
     */
    internal open val chartLayerData: ChartLayerData = ChartLayerData(onRefreshCallback = this)

    /**
     * Every forwarded data refresh passes isStopFling as true.
     */
    override fun onRefreshData(isStreamingUpdate: Boolean) {
        observers.forEach {
            it.refreshChartData(isStreamingUpdate = isStreamingUpdate, true)
        }
    }

    override fun onRefreshHighlightValue() {
        observers.forEach {
            it.refreshHighlightValue()
        }
    }

    /**
     * Chart data is cleared with dispatch off and the empty display time list is set with dispatch
     * on, so a refresh from the second call sees both cleared. NaN then marks the previous close
     * as absent, and observers are told because forceRefresh is true.
     */
    open fun reset() {
        chartLayerData.setChartData(null, isStreamingUpdate = false, dispatch = false)
        chartLayerData.setDisplayTimeList(emptyList(), dispatch = true)
        setPreviousClose(Double.NaN, forceRefresh = true)
        chartLayerData.setHighlightValue(null, dispatch = true)
        resetCross()
    }

    fun resetCross() {
        observers.forEach {
            it.resetCross()
        }
    }

    fun resetRange() {
        observers.forEach {
            it.resetRange()
        }
    }

    fun setData(data: ChartDataContainer?, isResetRange: Boolean, forceRefresh: Boolean) {
        // The reset-range flag is set before the data, so it is already in place if setChartData
        // dispatches.
        chartLayerData.setResetRange(isResetRange)
        chartLayerData.setChartData(data, isStreamingUpdate = false, dispatch = forceRefresh)
        resetCross()
    }

    fun setDisplayTimeList(displayTimeList: List<DisplayTime>, forceRefresh: Boolean) {
        // Unlike setData, a new display time list always requests a range reset.
        chartLayerData.setResetRange(true)
        chartLayerData.setDisplayTimeList(displayTimeList, dispatch = forceRefresh)
        resetCross()
    }

    fun setHighlightValue(highlightValue: HighlightValue?, forceRefresh: Boolean) {
        chartLayerData.setHighlightValue(highlightValue, forceRefresh)
        resetCross()
    }

    /**
     * The value is stored every time; observers hear of it only when forceRefresh is true.
     */
    fun setPreviousClose(previousClose: Double, forceRefresh: Boolean) {
        chartLayerData.setPreviousClose(previousClose)
        if (forceRefresh) observers.forEach {
            it.refreshPreviousClose()
        }
    }

    fun setTiStates(states: List<IndicatorState>, forceRefresh: Boolean) {
        // Each observer's resetCross is called directly, the same effect as resetCross().
        chartLayerData.setStates(states, forceRefresh)
        observers.forEach {
            it.resetCross()
        }
    }

    fun updateData(listener: DataUpdateListener) {
        // The listener receives chartData?.copy(), or null when no data is held.
        val newData = listener.onDataUpdate(chartLayerData.chartData?.copy())
        // The returned container is stored as a streaming update only when it differs from the held one.
        // The Boolean in the pair decides dispatch.
        if (chartLayerData.chartData != newData.first) chartLayerData.setChartData(newData.first, isStreamingUpdate = true, dispatch = newData.second) else Unit
    }

    /**
     * Returns the container to store and whether that store should dispatch a refresh.
     */
    interface DataUpdateListener {
        fun onDataUpdate(chartDataContainer: ChartDataContainer?): Pair<ChartDataContainer?, Boolean>
    }

    interface ChartLayerObserver : ChartObserver {
        fun refreshChartData(isStreamingUpdate: Boolean, isStopFling: Boolean)
        fun refreshHighlightValue()
        fun refreshPreviousClose()
        fun resetCross()
        fun resetRange()
    }
}
