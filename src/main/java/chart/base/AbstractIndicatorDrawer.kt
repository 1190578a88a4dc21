package chart.base

import android.content.Context
import app.chart.drawer.DataChartRenderer
import app.chart.label.AxisMapper
import app.chart.label.RangeCalculator
import app.chart.label.ValueRange
import app.indicator.data.LineMapTiData
import chart.callback.ChartConfigProvider
import chart.key.LineKey
import com.talrotia.chart.library.data.OriginalChartValues
import app.indicator.state.IndicatorState2

/**
 * Abstract base class for indicator drawers that need to go through TiDataWrapper
 */
abstract class AbstractIndicatorDrawer<STATE : IndicatorState2, KEY : LineKey, DATA : LineMapTiData<KEY>>(
    context: Context,
    var state: STATE
) : DataChartRenderer<DATA>(context), ChartConfigProvider {

    /**
     * Returns the TiDataWrapper instance
     * Subclasses should provide their specific data wrapper instance
     */
    protected abstract val dataWrapper: TiDataWrapper<KEY, DATA>

    /**
     * Chart data set through [setChartData]
     */
    protected val chartData = ArrayList<OriginalChartValues>()

    override fun config(
        xMapper: AxisMapper
    ): ValueRange {
        // Null lines are dropped so they do not affect the value range.
        return RangeCalculator.calculateTiDataRange(
            xMapper = xMapper,
            data = drawerData.lines.values.filterNotNull()
        )
    }

    /**
     * Replace the stored chart data
     * @param data List of chart values
     */
    fun setChartData(data: List<OriginalChartValues>) {
        // The list is cleared and refilled under its own lock. Readers must lock chartData to
        // avoid seeing a partly replaced list.
        synchronized(chartData) {
            chartData.clear()
            chartData.addAll(data)
        }
    }

    /**
     * set TiData data value
     */
    fun setData(data: DATA) {
        // Data goes into the subclass's wrapper, not straight into this renderer.
        dataWrapper.data = data
    }
}
