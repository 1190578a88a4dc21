/*
 * Produces the legend entries for the SMA indicator. getLineInfoList turns the four lines of an
 * SMATiData into InternalInfo items in Line1 to Line4 order. createSingleLineInfo builds one
 * entry's text as "<period>-SMA: <value>", using the value at dataIndex and the period from state.
 * getLineColor supplies each key's color from the same SMA style that the chart renderer uses.
 * Both the text and the period depend on the line's show flag in state.
 */
package chart.indicator.sma

import android.content.Context
import app.indicator.data.SMATiData
import app.indicator.state.SmaState
import chart.base.FormattedDrawer
import chart.base.InfoBoxDrawer.InternalInfo
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.SmaLineKey
import java.util.LinkedList

class SmaLegend(context: Context, state: SmaState) :
    FormattedDrawer<SmaState, SmaLineKey, SMATiData>(context, state) {

    override val drawerData: TiDataWrapper<SmaLineKey, SMATiData> = TiDataWrapper(SMATiData())

    override fun createSingleLineInfo(line: TiLine): String {
        // The value is taken at the current dataIndex. If it is null or empty, the result falls
        // through to an empty string.
        val value = getValue(line, dataIndex)

        // When value is null, value?.isNotEmpty() is null, which matches the else branch. For
        // example, if Line2 is shown with timePeriod2 = 20 and the value is "12.5", the result is
        // "20-SMA: 12.5".
        return when (value?.isNotEmpty()) {
            true -> {
                // The period is only shown for lines that are switched on
                val text: String? = when (line.lineKey) {
                    SmaLineKey.Line1 -> if (state.isShowLine1) {
                        state.timePeriod1.toString()
                    } else {
                        null
                    }

                    SmaLineKey.Line2 -> if (state.isShowLine2) {
                        state.timePeriod2.toString()
                    } else {
                        null
                    }

                    SmaLineKey.Line3 -> if (state.isShowLine3) {
                        state.timePeriod3.toString()
                    } else {
                        null
                    }

                    SmaLineKey.Line4 -> if (state.isShowLine4) {
                        state.timePeriod4.toString()
                    } else {
                        null
                    }

                    else -> null
                }

                // A hidden line or an unknown key leaves text null, so the Elvis operator below
                // turns the whole result into "".
                text
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { prefix -> "$prefix-SMA: $value" }
            }

            else -> null
        } ?: ""
    }

    /**
     * Returns null when any style level is missing. This `when` has no else branch, so it compiles
     * only while these four cases cover SmaLineKey.
     */
    override fun getLineColor(key: SmaLineKey): Int? {
        return chartStyle
            ?.technicalIndicatorStyle
            ?.mainChartTiStyle
            ?.sma
            ?.let { smaStyle ->
                when (key) {
                    SmaLineKey.Line1 -> smaStyle.movingAverageLineColor1
                    SmaLineKey.Line2 -> smaStyle.movingAverageLineColor2
                    SmaLineKey.Line3 -> smaStyle.movingAverageLineColor3
                    SmaLineKey.Line4 -> smaStyle.movingAverageLineColor4
                }
            }
    }

    override fun getLineInfoList(data: SMATiData): LinkedList<InternalInfo<SmaLineKey>> {
        // createInternalInfo may return null, and listOfNotNull drops those results while keeping
        // the Line1 to Line4 order of the rest.
        val list = listOfNotNull(
            createInternalInfo(SmaLineKey.Line1, data.line1),
            createInternalInfo(SmaLineKey.Line2, data.line2),
            createInternalInfo(SmaLineKey.Line3, data.line3),
            createInternalInfo(SmaLineKey.Line4, data.line4),
        )
        // The filtered list is copied into a LinkedList to match the declared return type.
        return LinkedList(list)
    }

    companion object {

    }
}
