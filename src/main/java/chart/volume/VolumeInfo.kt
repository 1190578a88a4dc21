/*
 * Builds the legend text for the volume indicator. getLineInfoList pairs the dashed key with the
 * volume line and the solid key with the SMA line. createSingleLineInfo turns one line into a
 * label plus the value at dataIndex.
 */
package chart.volume

import app.indicator.state.VolState

import android.content.Context
import app.chart.option.Border
import app.indicator.data.VOLTiData
import chart.BaseIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer
import series.ChartLine
import java.util.LinkedList

internal class VolumeInfo(context: Context, state: VolState) :
    BaseIndicatorDrawer<VolState, Border, VOLTiData>(context, state) {
    override fun getLineColor(key: Border): Int? =
        chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.vol?.run {
            when (key) {
                Border.BorderSolid -> smaColor
                Border.BorderDashed -> upColor
            }
        }

    override fun getLineInfoList(data: VOLTiData): LinkedList<TiInfoDrawer.InternalInfo<Border>> {
        return listOfNotNull(
            createInternalInfo(Border.BorderDashed, data.volLine),
            createInternalInfo(Border.BorderSolid, data.smaLine)
        )
            .toCollection(LinkedList())
    }

    /**
     * Returns an empty string when the value is empty or when the SMA is hidden, because the key
     * is null then. The SMA label reads "20-SMA: " when timePeriodSMA is 20.
     */
    override fun createSingleLineInfo(line: ChartLine): String =
        (getValue(line, dataIndex).takeIf(String::isNotEmpty) to
                when (line.lineKey) {
                    Border.BorderSolid -> "${state.timePeriodSMA}-SMA: ".takeIf { state.isShowSMA }
                    Border.BorderDashed -> "VOL: "
                    else -> null
                })
            .let { (value, key) ->
                if (value != null && key != null) {
                    "$key$value"
                } else {
                    ""
                }
            }

    override val drawerData: TiDataWrapper<Border, VOLTiData> = TiDataWrapper(VOLTiData())

    override var numberFormat: String = "#,##0"
}
