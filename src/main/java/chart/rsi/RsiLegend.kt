/*
 * Builds the legend text and line colours for the RSI indicator. getLineInfoList pairs each line
 * key with its line from the RSI data, createSingleLineInfo turns the value at dataIndex into a
 * labelled string using the periods held in state, and getLineColor picks colours from the RSI
 * chart style. SMA text is blanked whenever state.isShowSMA is false.
 */
package chart.rsi

import app.indicator.state.RsiState

import android.content.Context
import chart.data2.TiLine
import app.indicator.data.RSITiData
import chart.base.InfoBoxDrawer
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.key.RsiLineKey
import java.util.LinkedList

class RsiLegend(context: Context, state: RsiState) :
    PlainDrawer<RsiState, RsiLineKey, RSITiData>(context, state) {

    override val drawerData: TiDataWrapper<RsiLineKey, RSITiData> = TiDataWrapper(RSITiData())

    override var numberFormat = "#,##0.000"

    override fun createSingleLineInfo(line: TiLine): String {
        val value = getValue(line, dataIndex)

        // The RsiLine key is the RSI line and SmaLine is the SMA line. A missing
        // value, or a hidden SMA, gives an empty string.
        return when (val lineKey = line.lineKey) {
            RsiLineKey.RsiLine -> {
                when {
                    // With timePeriod 14 and value "62.500" this yields "14 RSI: 62.500".
                    value.isNullOrEmpty() -> ""
                    else -> "${state.timePeriod} RSI: $value"
                }
            }
            RsiLineKey.SmaLine -> {
                when {
                    // With timePeriodSMA 9 and value "55.123" this yields "9-SMA: 55.123"; when
                    // the SMA is hidden, the text is empty even if a value exists.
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

    override fun getLineColor(key: RsiLineKey): Int? {
        // A null anywhere in the style chain makes the result null; the inner return leaves the
        // function directly from the let block.
        return chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.rsi?.let{
            return when (key) {
                RsiLineKey.RsiLine -> it.color
                RsiLineKey.SmaLine -> it.smaColor
            }
        }
    }

    override fun getLineInfoList(data: RSITiData): LinkedList<InfoBoxDrawer.InternalInfo<RsiLineKey>> {
        val rsiInfo = createInternalInfo(RsiLineKey.RsiLine, data.rsiLine)
        val smaInfo = createInternalInfo(RsiLineKey.SmaLine, data.smaLine)

        // Keeps the RSI entry ahead of the SMA entry, and listOfNotNull drops either one when
        // createInternalInfo returns null.
        return LinkedList(listOfNotNull(rsiInfo, smaInfo))
    }

}
