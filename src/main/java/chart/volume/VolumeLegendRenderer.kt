package chart.volume

import android.content.Context
import app.indicator.data.VoltiData
import app.indicator.state.VolState
import chart.base.InfoBoxDrawer
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.VolLineKey
import java.util.LinkedList

class VolumeLegendRenderer(context: Context, state: VolState) :
    PlainDrawer<VolState, VolLineKey, VoltiData>(context, state) {

        override val drawerData: TiDataWrapper<VolLineKey, VoltiData> =
            TiDataWrapper(VoltiData())

        /**
         * Values are grouped in thousands with no decimals, so 1234567 shows as "1,234,567".
         */
        override var numberFormat = "#,##0"

        override fun createSingleLineInfo(line: TiLine): String {
            // An empty value at dataIndex returns "", and that line gets no legend text.
            val value = getValue(line, dataIndex).takeIf { it.isNotEmpty() } ?: return ""
            val lineName = when (line.lineKey as? VolLineKey) {
                // The SMA entry is dropped when isShowSMA is off. For a period of 20 its label is
                // "20-SMA: ".
                VolLineKey.Sma -> if (state.isShowSMA) "${state.timePeriodSMA}-SMA: " else null
                VolLineKey.Vol -> "VOL: "
                else -> null
            } ?: return ""

            return "$lineName$value"
        }

        override fun getLineColor(key: VolLineKey): Int? {
            return chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.vol?.let { volStyle ->
                when (key) {
                    VolLineKey.Sma -> volStyle.smaColor
                    // The volume entry always uses upColor, whatever the direction of the bar.
                    VolLineKey.Vol -> volStyle.upColor
                }
            }
        }

        /**
         * Volume is listed before SMA, and null infos are dropped.
         */
        override fun getLineInfoList(data: VoltiData): LinkedList<InfoBoxDrawer.InternalInfo<VolLineKey>> =
            LinkedList(
                listOfNotNull(
                    createInternalInfo(VolLineKey.Vol, data.volLine),
                    createInternalInfo(VolLineKey.Sma, data.smaLine)
                )
            )
}
