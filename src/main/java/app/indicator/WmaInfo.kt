package app.indicator

import android.content.Context
import app.indicator.data.WMATiData
import app.indicator.state.WmaState
import chart.base.FormattedDrawer
import chart.base.InfoBoxDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.MarkerP
import java.util.LinkedList

class WmaInfo(
    context: Context,
    state: WmaState
) : FormattedDrawer<WmaState, MarkerP, WMATiData>(context, state) {

    override val drawerData = TiDataWrapper(WMATiData())

    /**
     * Null when no WMA style is configured.
     */
    override fun getLineColor(key: MarkerP): Int? {
        val style = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.wma
        return when (key) {
            MarkerP.MarkerPVariantA -> style?.movingAverageLineColor1
            MarkerP.MarkerPVariantB -> style?.movingAverageLineColor2
            MarkerP.MarkerPVariantC -> style?.movingAverageLineColor3
            MarkerP.MarkerPVariantD -> style?.movingAverageLineColor4
        }
    }

    /**
     * Null infos are dropped, so the list holds one entry per line that produced info, in
     * line1..line4 order.
     */
    override fun getLineInfoList(data: WMATiData): LinkedList<InfoBoxDrawer.InternalInfo<MarkerP>?> = listOf(
        createInternalInfo(MarkerP.MarkerPVariantA, data.line1),
        createInternalInfo(MarkerP.MarkerPVariantB, data.line2),
        createInternalInfo(MarkerP.MarkerPVariantC, data.line3),
        createInternalInfo(MarkerP.MarkerPVariantD, data.line4)
    ).filterNotNull().toCollection(LinkedList<InfoBoxDrawer.InternalInfo<MarkerP>?>())

    override fun createSingleLineInfo(line: TiLine<MarkerP>): String {
        val value = getValue(line, dataIndex)

        val key = line.lineKey
        // A hidden line, or a key that is not a MarkerP, yields no period, which blanks this
        // line's text below.
        val period = when (key as? MarkerP) {
            MarkerP.MarkerPVariantA -> if (state.isShowLine1) state.timePeriod1 else null
            MarkerP.MarkerPVariantB -> if (state.isShowLine2) state.timePeriod2 else null
            MarkerP.MarkerPVariantC -> if (state.isShowLine3) state.timePeriod3 else null
            MarkerP.MarkerPVariantD -> if (state.isShowLine4) state.timePeriod4 else null
            else -> null
        }?.toString()

        // Returns an empty string rather than a partial label when either the value or the period
        // is missing.
        return if(value.isNullOrEmpty() || period.isNullOrEmpty()) {
            ""
        } else {
            "$period-WMA: $value"
        }
    }

    companion object
}
