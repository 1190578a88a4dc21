/*
 * Base class for indicator drawers that holds an indicator state and hands incoming data to a
 * wrapper each subclass supplies. It also works out the value range of its lines for a given x
 * mapper.
 */
package chart

import app.indicator.state.IndicatorState2

import android.content.Context
import app.chart.render.GenericChartDrawer
import app.indicator.data.LineMapTiData
import chart.key.LineKey
import chart.listener.ChartConfigurator
import app.chart.label.AxisMapper
import app.chart.label.ValueRange
import app.chart.label.RangeCalculator
import com.talrotia.chart.library.data.OriginalChartValues

abstract class BaseTiDrawer<STATE: IndicatorState2, KEY: LineKey, DATA: LineMapTiData<KEY>>(context: Context, var state: STATE) :
    GenericChartDrawer<DATA>(context), ChartConfigurator {
    val chartData = arrayListOf<OriginalChartValues>()

    abstract val dataWrapper :TiDataWrapper<KEY, DATA>

    /**
     * Null lines are dropped before the range is computed, so missing lines do not affect the
     * range.
     */
    override fun config(xMapper: AxisMapper): ValueRange =
        RangeCalculator.calculateTiDataRange(xMapper, drawerData.lines.filterNotNull())

    fun setChartData(data: List<OriginalChartValues>) {
        // The list is cleared and refilled under its own lock, so a reader holding the same lock
        // sees either the old list or the new one.
        synchronized(chartData) {
            chartData.clear()
            chartData.addAll(data)
        }
    }

    fun setData(data: DATA) {
        dataWrapper.setData(data)
    }
}
