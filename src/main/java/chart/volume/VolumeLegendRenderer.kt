/*
 * Builds the volume legend text with one entry for the volume line and one for the SMA line, each
 * labelled and coloured by its VolMarker. numberFormat is set to a grouped whole-number pattern.
 */
package chart.volume

import android.content.Context
import app.indicator.data.VOLTiData
import app.indicator.state.VolState
import chart.base.InfoBoxDrawer
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.VolMarker
import java.util.LinkedList

class VolumeLegendRenderer(context: Context, state: VolState) :
    PlainDrawer<VolState, VolMarker, VOLTiData>(context, state) {

        override val drawerData: TiDataWrapper<VolMarker, VOLTiData> =
            TiDataWrapper(VOLTiData())

        override var numberFormat = "#,##0"

        /**
         * An empty value or a missing label returns an empty string. The SMA label appears only
         * when isShowSMA is set and embeds the configured period: period 5 gives "5-SMA: ".
         */
        override fun createSingleLineInfo(line: TiLine): String {
            val value = getValue(line, dataIndex).takeIf { it.isNotEmpty() } ?: return ""
            val lineName = when (line.lineKey as? VolMarker) {
                VolMarker.Sma -> if (state.isShowSMA) "${state.timePeriodSMA}-SMA: " else null
                VolMarker.Vol -> "VOL: "
                else -> null
            } ?: return ""

            return "$lineName$value"
        }

        override fun getLineColor(key: VolMarker): Int? {
            return chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.vol?.let { volStyle ->
                when (key) {
                    VolMarker.Sma -> volStyle.smaColor
                    // The volume entry always uses upColor, whatever the bar direction.
                    VolMarker.Vol -> volStyle.upColor
                }
            }
        }

        /**
         * Volume is listed before SMA; listOfNotNull drops any entry for which createInternalInfo
         * returns null.
         */
        override fun getLineInfoList(data: VOLTiData): LinkedList<InfoBoxDrawer.InternalInfo<VolMarker>> =
            LinkedList(
                listOfNotNull(
                    createInternalInfo(VolMarker.Vol, data.volLine),
                    createInternalInfo(VolMarker.Sma, data.smaLine)
                )
            )
}
