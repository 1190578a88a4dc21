/*
 * Builds the legend text and colours for the STC fast K and D lines. getLineInfoList collects info
 * for the K line, then the D line. createSingleLineInfo formats the value at dataIndex together
 * with the periods from state. getLineColor takes colours from the same stc style the chart reads.
 */
package chart.stochastic

import app.indicator.state.StcFastState

import android.content.Context
import app.chart.option.Legend
import app.indicator.data.STCFastTiData
import chart.BaseIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer
import chart.data2.TiLine
import java.util.LinkedList

// state is used to get D/K periods
class StochasticLabelInfo(context: Context, state: StcFastState) :
    BaseIndicatorDrawer<StcFastState, Legend, STCFastTiData>(context, state) {

    private val dataWrapper = TiDataWrapper<Legend, STCFastTiData>(STCFastTiData())

    override val drawerData: TiDataWrapper<Legend, STCFastTiData>
        get() = dataWrapper

    /**
     * As a DecimalFormat-style pattern, this groups thousands and keeps three decimals, so 1234.5
     * becomes 1,234.500.
     */
    override var numberFormat = "#,##0.000"

    /**
     * With timePeriodK 14 and value 80.000, the K line reads "14%K: 80.000"; with timePeriodD 3,
     * the D line reads "3%D: 80.000 STC". An empty value or any other key gives an empty string.
     */
    override fun createSingleLineInfo(line: TiLine): String {
        val value = getValue(line, dataIndex)

        return if (value.isNotEmpty()) {
            val text = when (line.lineKey) {
                Legend.LegendBottom -> "${state.timePeriodK}%K: "
                Legend.LegendTop -> "${state.timePeriodD}%D: "
                else -> null
            }
            text?.plus(value)?.plus(if (line.lineKey == Legend.LegendTop) " STC" else "")
        } else {
            null
        } ?: ""
    }

    /**
     * There is no else branch because the when is an expression, so these two keys must cover
     * every Legend value. Null comes only from a missing style.
     */
    override fun getLineColor(key: Legend): Int? = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc?.let {
        when (key) {
            Legend.LegendBottom -> it.kColor
            Legend.LegendTop -> it.dColor
        }
    }

    /**
     * createInternalInfo may return null, and that line is then left out; otherwise K is added
     * before D.
     */
    override fun getLineInfoList(data: STCFastTiData): LinkedList<TiInfoDrawer.InternalInfo<Legend>> = LinkedList<TiInfoDrawer.InternalInfo<Legend>>().apply {
        createInternalInfo(Legend.LegendBottom, data.kLine)?.let { add(it) }
        createInternalInfo(Legend.LegendTop, data.dLine)?.let { add(it) }
    }
}
