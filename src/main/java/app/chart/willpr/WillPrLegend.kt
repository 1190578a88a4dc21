/*
 * Supplies legend text and colours for the WILL %R sub-chart. getLineInfoList turns the data's
 * willLine and smaLine into entries keyed BackgroundImage and BackgroundColor. For each entry,
 * getLineColor gives its style colour and createSingleLineInfo gives its text at dataIndex.
 */
package app.chart.willpr

import app.indicator.state.WillPrState

import android.content.Context
import app.chart.option.Background
import app.indicator.data.WILLPRTiData
import chart.BaseIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer
import chart.data2.TiLine
import java.util.LinkedList

class WillPrLegend(context: Context, state: WillPrState) :
        BaseIndicatorDrawer<WillPrState, Background, WILLPRTiData>(context, state) {
    override val drawerData = TiDataWrapper<Background, WILLPRTiData>(WILLPRTiData())
    /**
     * This pattern groups thousands and keeps exactly three decimals.
     */
    override var numberFormat = "#,##0.000"

    override fun createSingleLineInfo(line: TiLine): String {
        // An empty value becomes null, which sends the whole result to "".
        val v = getValue(line, dataIndex).takeIf { it.isNotEmpty() }
        return when (v != null) {
            true -> when (line.lineKey as? Background) {
                // With timePeriod 14 and value -20.500, this yields "14 WILL %R: -20.500".
                Background.BackgroundImage -> "${state.timePeriod} WILL %R: $v"
                // The SMA text appears only while state.isShowSMA is true, and is empty otherwise.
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
                // smaColor is returned whatever state.isShowSMA is, since only the text checks it.
                Background.BackgroundColor -> it.smaColor
            }
        }
    }

    override fun getLineInfoList(data: WILLPRTiData): LinkedList<TiInfoDrawer.InternalInfo<Background>> {
        // Null infos are dropped, so the list holds zero to two entries, with WILL %R before SMA.
        return listOfNotNull(
                createInternalInfo(Background.BackgroundImage, data.willLine),
                createInternalInfo(Background.BackgroundColor, data.smaLine),
        ).let { LinkedList<TiInfoDrawer.InternalInfo<Background>>(it) }
    }
}
