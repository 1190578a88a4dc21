/*
 * Builds the info-box text and colours for the indicator's lines. getLineInfoList turns the data
 * into one entry per line, in the order Will then Sma. createSingleLineInfo formats the value at
 * dataIndex behind a label built from the state's periods, and getLineColor maps a marker to its
 * style colour. While isShowSMA is off the SMA label is dropped, but its colour is still returned.
 */
package app.chart.willpr

import android.content.Context
import chart.base.InfoBoxDrawer.InternalInfo
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.WillPrMarker
import app.indicator.data.WILLPRTiData
import app.indicator.state.WillPrState
import java.util.LinkedList

class WillPRLineInfoProvider(
    context: Context,
    state: WillPrState
) : PlainDrawer<WillPrState, WillPrMarker, WILLPRTiData>(context = context, state = state) {
    override val drawerData = TiDataWrapper<WillPrMarker, WILLPRTiData>(WILLPRTiData())

    override var numberFormat = "#,##0.000"

    override fun createSingleLineInfo(line: TiLine): String {
        // An empty value becomes null, so such a line yields an empty string rather than a bare
        // label.
        val value: String? = getValue(line, dataIndex).ifEmpty { null }
        val prefix: String? = if (value != null) {
            when (line.lineKey as? WillPrMarker) {
                WillPrMarker.Will -> {
                    "${state.timePeriod} WILL %R: "
                }

                WillPrMarker.Sma -> {
                    if (state.isShowSMA) {
                        "${state.timePeriodSMA}-SMA: "
                    } else {
                        null
                    }
                }

                else -> null
            }
        } else {
            null
        }
        // With timePeriod 14 and value "-20.000", the Will line gives "14 WILL %R: -20.000"; with
        // no prefix the result is "".
        return prefix?.let { it + (value ?: "") } ?: ""
    }

    override fun getLineColor(key: WillPrMarker): Int? = chartStyle
        ?.technicalIndicatorStyle
        ?.subChartTiStyle
        ?.willPR
        ?.let {
            when (key) {
                WillPrMarker.Will -> it.color
                // Unlike the text, this returns the SMA colour whatever isShowSMA says.
                WillPrMarker.Sma -> it.smaColor
            }
        }

    override fun getLineInfoList(data: WILLPRTiData): LinkedList<InternalInfo<WillPrMarker>> {
        // listOfNotNull drops any null that createInternalInfo returns, so the list may hold fewer
        // than two entries.
        return listOfNotNull(
            createInternalInfo(WillPrMarker.Will, data.willLine),
            createInternalInfo(WillPrMarker.Sma, data.smaLine)
        ).let { LinkedList(it) }
    }
}
