package chart.rsi

import app.indicator.state.RsiState

import android.content.Context
import chart.data2.TiLine
import app.chart.option.Tooltip
import app.chart.option.Tooltip.TooltipDetailed
import app.chart.option.Tooltip.TooltipSimple
import app.indicator.data.RSITiData
import chart.BaseIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer
import java.util.LinkedList

/**
 * Builds the legend text for the RSI line and its SMA line. It shows "<period> RSI: <value>" and
 * "<periodSMA>-SMA: <value>".
 */
class RsiLegend(context: Context, state: RsiState) :
    BaseIndicatorDrawer<RsiState, Tooltip, RSITiData>(context, state) {

    override val drawerData: TiDataWrapper<Tooltip, RSITiData> = TiDataWrapper(RSITiData())

    override var numberFormat = "#,##0.000"

    override fun createSingleLineInfo(line: TiLine): String {
        val value = getValue(line, dataIndex)

        // The TooltipSimple key is the RSI line and TooltipDetailed is the SMA line. A missing
        // value, or a hidden SMA, gives an empty string.
        return when (val lineKey = line.lineKey) {
            TooltipSimple -> {
                when {
                    value.isNullOrEmpty() -> ""
                    else -> "${state.timePeriod} RSI: $value"
                }
            }
            TooltipDetailed -> {
                when {
                    state.isShowSMA -> {
                        when {
                            value.isNullOrEmpty() -> ""
                            else -> "${state.timePeriodSMA}-SMA: $value"
                        }
                    }
                    else -> ""
                }
            }
            else -> ""
        }

    }

    override fun getLineColor(key: Tooltip): Int? {
        return chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.rsi?.let{
            // This inner return leaves getLineColor directly. A missing style anywhere in the
            // chain yields null.
            return when (key) {
                TooltipSimple -> it.color
                TooltipDetailed -> it.smaColor
            }
        }
    }

    override fun getLineInfoList(data: RSITiData): LinkedList<TiInfoDrawer.InternalInfo<Tooltip>> {
        val rsiInfo = createInternalInfo(TooltipSimple, data.rsiLine)
        val smaInfo = createInternalInfo(TooltipDetailed, data.smaLine)

        // Lines for which createInternalInfo gives null are dropped. RSI stays ahead of SMA.
        return LinkedList(listOfNotNull(rsiInfo, smaInfo))
    }

}
