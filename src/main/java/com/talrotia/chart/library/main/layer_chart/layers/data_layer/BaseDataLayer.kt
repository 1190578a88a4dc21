/*
 * Sets the initial visible range of a chart layer when its data asks for a range reset, and passes
 * axis configuration on to the drawer. Subclasses supply the drawer and pick the data pair through
 * refreshDataKey. The range is sent through the callback, and isResetRange is then cleared.
 */
package com.talrotia.chart.library.main.layer_chart.layers.data_layer

import android.content.Context
import android.util.AttributeSet
import app.chart.drawer.BaseChartDrawer
import app.chart.label.AxisMapper
import app.chart.label.ValueRange
import app.chart.layer.ChartLayerData
import chart.callback.ChartConfigProvider
import chart.callback.DataRefreshListener
import chart.callback.DataRefreshListener.RefreshCallback
import callback.LayerRefreshListener
import com.talrotia.chart.library.main.layer_chart.layers.BaseChartLayer

abstract class BaseDataLayer<DRAWER : BaseChartDrawer<*>>(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : BaseChartLayer<DRAWER>(context, attrs, defStyleAttr), ChartConfigProvider,
    DataRefreshListener, LayerRefreshListener {

    companion object {
        private const val MIN_DISPLAY_BAR_SIZE = 10
        private const val DEFAULT_DISPLAY_BAR_COUNT = 50
    }

    protected open val refreshDataKey: String = "default"

    /**
     * Requires the drawer to also implement ChartConfigProvider, since it is cast to that type.
     */
    override fun config(xMapper: AxisMapper): ValueRange? {
        return (drawer as ChartConfigProvider).config(xMapper)
    }

    override fun refreshData(data: ChartLayerData, postRefreshDataCallback: RefreshCallback?) {
        if (data.isResetRange) {
            val displayBarCount =
                chartLayerInfoRetriever?.chartLayoutModel?.chartLayoutConfig?.defaultDisplayBarSize
                    ?: DEFAULT_DISPLAY_BAR_COUNT
            // Total is the number of time slots if any are given, else the filtered data size,
            // else the default bar count, and is never below 10.
            val total = if (data.displayTimeList.isEmpty()) {
                data.chartData?.getChartDataPair(refreshDataKey)?.filteredChartData?.size?.toDouble()
                    ?: displayBarCount.toDouble()
            } else {
                data.displayTimeList.size.toDouble()
            }.coerceAtLeast(MIN_DISPLAY_BAR_SIZE.toDouble())
            // The left edge shows the last displayBarCount bars: 200 items and 50 bars give
            // 200-50-0.5=149.5, while 5 items raise total to 10 and left clamps to -1.0.
            val left = if (data.displayTimeList.isEmpty()) {
                (total - displayBarCount - 0.5).coerceAtLeast(-1.0)
            } else {
                -1.0
            }
            postRefreshDataCallback?.postRefreshDataCallback(
                left, total
            )
            // Clearing the flag keeps later refreshes from resetting the range again.
            data.isResetRange = false
        }
    }
}
