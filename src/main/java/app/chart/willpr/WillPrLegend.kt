package app.chart.willpr

import android.content.Context
import app.chart.option.Background
import app.chart.tiformat.WillPrTiData
import app.model.WillPRState
import chart.BaseIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer
import chart.line.ChartLine
import java.util.LinkedList

/**
 * Builds legend text for the WILL %R line and, when enabled, its SMA line.
 */
class WillPrLegend(context: Context, state: WillPRState) :
        BaseIndicatorDrawer<WillPRState, Background, WillPrTiData>(context, state) {
    override val drawerData = TiDataWrapper<Background, WillPrTiData>(WillPrTiData())
    /**
     * Shows three decimals with grouping, e.g. -23.5 becomes -23.500.
     */
    override var numberFormat = "#,##0.000"

    override fun createSingleLineInfo(line: ChartLine): String {
        // A blank value counts as missing, so a bar without data shows no label.
        val v = getValue(line, dataIndex).takeIf { it.isNotEmpty() }
        // Missing values, unknown keys and a hidden SMA all collapse to an empty string, never
        // null.
        return when (v != null) {
            true -> when (line.lineKey as? Background) {
                Background.BackgroundImage -> "${state.timePeriod} WILL %R: $v"
                // The SMA label stays hidden unless state.isShowSMA is set, even when a value
                // exists.
                Background.BackgroundColor -> if (state.isShowSMA) "${state.timePeriodSMA}-SMA: $v" else null
                else -> null
            }

            else -> null
        } ?: ""
    }

    override fun getLineColor(key: Background): Int? {
        return chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.willPR?.let {
            when (key) {
                Background.BackgroundImage -> it.color
                Background.BackgroundColor -> it.smaColor
            }
        }
    }

    /**
     * listOfNotNull drops entries createInternalInfo returns as null; list order sets legend
     * order, with WILL %R first.
     */
    override fun getLineInfoList(data: WillPrTiData): LinkedList<TiInfoDrawer.InternalInfo<Background>> {
        return listOfNotNull(
                createInternalInfo(Background.BackgroundImage, data.willLine),
                createInternalInfo(Background.BackgroundColor, data.smaLine),
        ).let { LinkedList<TiInfoDrawer.InternalInfo<Background>>(it) }
    }
}
