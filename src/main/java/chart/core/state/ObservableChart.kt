/*
 * Chart data front end. Its setters write into a ChartLayerData that holds this object as its
 * RefreshCallback, and each refresh event from there is passed on to every registered
 * ChartObserver. Most setters then call resetCross, so observers drop any crosshair left from the
 * old data. setPreviousClose instead notifies observers itself, and only when forceRefresh is
 * true.
 */
package chart.core.state

import app.indicator.state.IndicatorState2

import app.chart.layer.ChartLayerData
import chart.layout.HighlightValue
import chart.data2.ChartDataContainer
import chart.time.DisplayTime
import app.gesture.BaseObserverAdapter
import app.gesture.ChartObserver

abstract class ObservableChart<OBSERVER : ObservableChart.ChartObserver> : BaseObserverAdapter<OBSERVER>(),
    ChartLayerData.RefreshCallback {

    interface ChartObserver : app.gesture.ChartObserver {
        fun refreshChartData(isStreamingUpdate: Boolean, isStopFling: Boolean)
        fun refreshHighlightValue()
        fun refreshPreviousClose()
        fun resetCross()
        fun resetRange()
    }

    override fun onRefreshData(isStreamingUpdate: Boolean) {
        this@ObservableChart.observers.forEach {
            // isStopFling is always passed as true for refreshes that come from the layer data.
            it.refreshChartData(isStreamingUpdate, true)
        }
    }

    override fun onRefreshHighlightValue() {
        this@ObservableChart.observers.forEach {
            it.refreshHighlightValue()
        }
    }

    override val observers: ArrayList<OBSERVER> = arrayListOf()

    /**
     * Passes this as the callback, so the layer data's refreshes come back through onRefreshData
     * and onRefreshHighlightValue.
     */
    internal open val chartLayerData = ChartLayerData(callback = this)

    open fun reset() {
        // Data is cleared without forcing a refresh, while the calls that follow force one.
        chartLayerData.setChartData(null, false, forceRefresh = false)
        chartLayerData.setDisplayTimeList(emptyList(),  forceRefresh = true)
        setPreviousClose(Double.NaN,  forceRefresh = true)
        chartLayerData.setHighlightValue(null, forceRefresh = true)
        resetCross()
    }

    fun resetCross() {
        this@ObservableChart.observers.forEach {
            it.resetCross()
        }
    }

    fun resetRange() {
        this@ObservableChart.observers.forEach {
            it.resetRange()
        }
    }

    fun setData(
        data: ChartDataContainer?, isResetRange: Boolean,
        forceRefresh: Boolean
    ) {
        // Set before setChartData, so the flag is already in place when the new data is applied.
        chartLayerData.isResetRange = isResetRange
        chartLayerData.setChartData(data, false, forceRefresh = forceRefresh)
        resetCross()
    }


    fun setDisplayTimeList(displayTimeList: List<DisplayTime>,  forceRefresh: Boolean) {
        // A new time list always marks the range for reset, whereas in setData the caller chooses.
        chartLayerData.isResetRange = true
        chartLayerData.setDisplayTimeList(displayTimeList,  forceRefresh = forceRefresh)
        resetCross()
    }

    fun setHighlightValue(highlightValue: HighlightValue?, forceRefresh: Boolean) {
        chartLayerData.setHighlightValue(highlightValue, forceRefresh = forceRefresh)
        resetCross()
    }

    fun setPreviousClose(previousClose: Double, forceRefresh: Boolean) {
        chartLayerData.setPreviousClose(previousClose)
        if (forceRefresh) {
            this@ObservableChart.observers.forEach {
                it.refreshPreviousClose()
            }
        }
    }

    fun setTiStates(states: List<IndicatorState2>, forceRefresh: Boolean) {
        chartLayerData.setStates(states, forceRefresh)
        resetCross()
    }


    fun updateData(listener: DataUpdateListener) {
        // The listener returns the new data, plus a flag that is passed on as setChartData's third
        // argument.
        val update = listener.onDataUpdate(this@ObservableChart.chartLayerData.chartData?.copy())
        this@ObservableChart.chartLayerData.apply {
            // Compared with equals, so data equal to the current data is dropped; note that
            // updateData never calls resetCross.
            if (this.chartData != update.first) {
                setChartData(update.first, true, update.second)
            }
        }
    }

    interface DataUpdateListener {
        fun onDataUpdate(chartDataContainer: ChartDataContainer?): Pair<ChartDataContainer?, Boolean>
    }
}
