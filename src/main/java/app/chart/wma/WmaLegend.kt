/*
 * Builds the legend text and colours for up to four weighted moving average lines on the main
 * chart, keyed by Overlay. getLineInfoList pairs each Overlay key with its data line,
 * createSingleLineInfo labels a line with its period and current value, and getLineColor looks up
 * the colour in the chart style.
 */
package app.chart.wma

import app.indicator.state.WmaState

import android.content.Context
import app.chart.option.Overlay
import app.indicator.data.WMATiData
import chart.FormattedIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer
import chart.data2.TiLine
import java.util.LinkedList

class WmaLegend(context: Context, state: WmaState) :
    FormattedIndicatorDrawer<WmaState, Overlay, WMATiData>(context, state) {

    override val drawerData: TiDataWrapper<Overlay, WMATiData> = TiDataWrapper(WMATiData())

    /**
     * Returns an empty string when the value is empty, the line is switched off, or its key is not
     * one of the four. For example, period 14 and value 1.23 give "14-WMA: 1.23".
     */
    override fun createSingleLineInfo(line: TiLine): String {
        val value: String? = getValue(line, dataIndex).takeIf { it.isNotEmpty() }
        return value?.let { value ->
            val timePeriod = when (line.lineKey) {
                Overlay.OverlayMask -> if (state.isShowLine1) state.timePeriod1 else null
                Overlay.OverlayDim -> if (state.isShowLine2) state.timePeriod2 else null
                Overlay.OverlayPulse -> if (state.isShowLine3) state.timePeriod3 else null
                Overlay.OverlayFade -> if (state.isShowLine4) state.timePeriod4 else null
                else -> null
            }
            timePeriod?.toString()
                ?.takeIf { it.isNotEmpty() }
                ?.let { "$it-WMA: $value" }
        } ?: ""
    }

    /**
     * The colour ignores the isShowLine flags and is null whenever any level of the style chain is
     * missing.
     */
    override fun getLineColor(key: Overlay): Int? =
        chartStyle?.technicalIndicatorStyle
            ?.mainChartTiStyle
            ?.wma
            ?.run {
                when (key) {
                    Overlay.OverlayMask -> movingAverageLineColor1
                    Overlay.OverlayDim -> movingAverageLineColor2
                    Overlay.OverlayPulse -> movingAverageLineColor3
                    Overlay.OverlayFade -> movingAverageLineColor4
                }
            }

    /**
     * The order is fixed as line1 to line4, and null infos are left out.
     */
    override fun getLineInfoList(data: WMATiData): LinkedList<TiInfoDrawer.InternalInfo<Overlay>> = LinkedList(
        listOfNotNull(
            createInternalInfo(Overlay.OverlayMask, data.line1),
            createInternalInfo(Overlay.OverlayDim, data.line2),
            createInternalInfo(Overlay.OverlayPulse, data.line3),
            createInternalInfo(Overlay.OverlayFade, data.line4)
        )
    )

    companion object
}
