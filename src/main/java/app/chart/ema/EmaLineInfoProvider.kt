/*
 * Builds the info-box text and the line colors for up to four EMA lines on top of FormattedDrawer.
 * getLineInfoList turns an EmaTiData into per-line InternalInfo entries. createSingleLineInfo
 * labels one line's current value with its time period from EMAState. getLineColor reads each
 * line's color from the chart style, and the visibility flags in EMAState decide whether a label
 * is produced at all.
 */
package app.chart.ema

import android.content.Context
import app.indicator.data.EmaTiData
import app.indicator.state.EMAState
import chart.base.FormattedDrawer
import chart.base.InfoBoxDrawer.InternalInfo
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.EMALineKey
import java.util.LinkedList

class EmaLineInfoProvider(context: Context, state: EMAState)
    : FormattedDrawer<EMAState, EMALineKey, EmaTiData>(context, state) {
    override val drawerData: TiDataWrapper<EMALineKey, EmaTiData> = TiDataWrapper(EmaTiData())

    /**
     * Returns "" when the value is null or empty, when the key is not an EMALineKey, or when that
     * line is hidden. Otherwise a period of 12 and a value of "25.3" give "12-EMA: 25.3", where
     * the inner `it` is the outer value.
     */
    override fun createSingleLineInfo(line: TiLine): String =
        getValue(line, dataIndex)?.takeIf { it.isNotEmpty() }?.let {
            when (line.lineKey as? EMALineKey) {
                EMALineKey.Line1 -> if (state.isShowLine1) state.timePeriod1.toString() else null
                EMALineKey.Line2 -> if (state.isShowLine2) state.timePeriod2.toString() else null
                EMALineKey.Line3 -> if (state.isShowLine3) state.timePeriod3.toString() else null
                EMALineKey.Line4 -> if (state.isShowLine4) state.timePeriod4.toString() else null
                null -> null
            }?.takeIf { id -> id.isNotEmpty() }?.let { id -> "$id-EMA: $it" }
        } ?: ""

    /**
     * Yields null when any level of the style chain is missing, leaving the caller without a color
     * for that key.
     */
    override fun getLineColor(key: EMALineKey): Int? = when(key) {
        EMALineKey.Line1 -> chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.movingAverageLineColor1
        EMALineKey.Line2 -> chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.movingAverageLineColor2
        EMALineKey.Line3 -> chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.movingAverageLineColor3
        EMALineKey.Line4 -> chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.movingAverageLineColor4
    }

    /**
     * listOfNotNull drops every null result of createInternalInfo, so the list can hold fewer than
     * four entries while keeping the Line1 to Line4 order.
     */
    override fun getLineInfoList(data: EmaTiData): LinkedList<InternalInfo<EMALineKey>> =
        LinkedList(
            listOfNotNull(
                createInternalInfo(EMALineKey.Line1, data.line1),
                createInternalInfo(EMALineKey.Line2, data.line2),
                createInternalInfo(EMALineKey.Line3, data.line3),
                createInternalInfo(EMALineKey.Line4, data.line4)
            )
        )

    companion object
}
