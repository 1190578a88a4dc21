/*
 * Chart view base that forwards value-range configuration to its drawer. When a refresh asks for a
 * range reset, it works out the bar count to show and a scroll position, and passes both through
 * the callback. It then clears resetRange so later refreshes keep the range.
 */
package chart.view3

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import app.chart.render.ContextChartRenderer
import app.chart.label.AxisMapper
import app.chart.label.ValueRange
import chart.listener.ChartConfigurable
import chart.listener.ChartConfigurator
import chart.listener.DataRefreshListener

abstract class BaseChartView<DRAWER : ContextChartRenderer<*>>(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    chart.view.BaseChartView<DRAWER>(context, attrs, defStyleAttr), ChartConfigurator, DataRefreshListener, ChartConfigurable {

    companion object

    open val refreshDataKey = "default"

    override fun config(xMapper: AxisMapper): ValueRange {
        return (drawer as ChartConfigurator).config(xMapper)
    }

    /**
     * 需要重置范围时, 计算显示数量并通过回调通知
     */
    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?
    ) {
        if (data.resetRange) {
            val defaultDisplayBarSize = chartLayerInfoRetriever?.chartLayoutModel?.chartLayoutConfig?.defaultDisplayBarSize ?: 50
            // With an empty time list, the count is the filtered data size for refreshDataKey,
            // falling back to the default bar size. The result is never below 10.
            val displayCount = if (data.displayTimeList.isEmpty()) {
                data.chartData?.getChartDataPair(refreshDataKey)?.filteredChartData?.size?.toDouble() ?: defaultDisplayBarSize.toDouble()
            } else {
                data.displayTimeList.size.toDouble()
            }.coerceAtLeast(10.0)
            // For example, 120 bars with a default of 50 give 120 - 50 - 0.5 = 69.5, while 30 bars
            // give -20.5, which is raised to -1. A non-empty time list always gives -1.
            val realScrollBarCount = if (data.displayTimeList.isEmpty()) {
                (displayCount - defaultDisplayBarSize - 0.5).coerceAtLeast(-1.0)
            } else {
                -1.0
            }
            postRefreshDataCallback?.postRefreshDataCallback(realScrollBarCount, displayCount)
            data.resetRange = false
        }
    }

}
