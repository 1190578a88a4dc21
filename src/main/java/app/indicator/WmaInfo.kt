/*
 * Builds the info-box entries for up to four weighted moving average lines. Colors come from the
 * chart style's WMA section. Each line's text pairs its period from WmaState with its value at the
 * current data index.
 */
package app.indicator

import android.content.Context
import app.indicator.data.WMATiData
import app.indicator.state.WmaState
import chart.base.FormattedDrawer
import chart.base.InfoBoxDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.WmaMarker
import java.util.LinkedList

class WmaInfo(
    context: Context,
    state: WmaState
) : FormattedDrawer<WmaState, WmaMarker, WMATiData>(context, state) {

    override val drawerData = TiDataWrapper(WMATiData())

    /**
     * Returns null when no chart style or WMA style is set; otherwise returns that marker's
     * configured color.
     */
    override fun getLineColor(key: WmaMarker): Int? {
        val style = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.wma
        return when (key) {
            WmaMarker.Line1 -> style?.movingAverageLineColor1
            WmaMarker.Line2 -> style?.movingAverageLineColor2
            WmaMarker.Line3 -> style?.movingAverageLineColor3
            WmaMarker.Line4 -> style?.movingAverageLineColor4
        }
    }

    /**
     * Entries keep the order Line1 to Line4, and null entries are dropped, so the list may hold
     * fewer than four.
     */
    override fun getLineInfoList(data: WMATiData): LinkedList<InfoBoxDrawer.InternalInfo<WmaMarker>> = listOf(
        createInternalInfo(WmaMarker.Line1, data.line1),
        createInternalInfo(WmaMarker.Line2, data.line2),
        createInternalInfo(WmaMarker.Line3, data.line3),
        createInternalInfo(WmaMarker.Line4, data.line4)
    ).filterNotNull().toCollection(LinkedList<InfoBoxDrawer.InternalInfo<WmaMarker>>())

    override fun createSingleLineInfo(line: TiLine): String {
        // Reads this line's value at the index held by the base class.
        val value = getValue(line, dataIndex)

        val key = line.lineKey
        // A hidden line, or a key that is not a WmaMarker, yields no period, which blanks this
        // line's text below.
        val period = when (key as? WmaMarker) {
            WmaMarker.Line1 -> if (state.isShowLine1) state.timePeriod1 else null
            WmaMarker.Line2 -> if (state.isShowLine2) state.timePeriod2 else null
            WmaMarker.Line3 -> if (state.isShowLine3) state.timePeriod3 else null
            WmaMarker.Line4 -> if (state.isShowLine4) state.timePeriod4 else null
            else -> null
        }?.toString()

        // Both parts must be non-empty, so a hidden line gives "". For example, period 10 and
        // value "12.5" give "10-WMA: 12.5".
        return if(value.isNullOrEmpty() || period.isNullOrEmpty()) {
            ""
        } else {
            "$period-WMA: $value"
        }
    }

    companion object
}
