package app.chart.ema

import android.content.Context
import app.indicator.data.EmaTiData
import app.indicator.state.EMAState
import chart.base.FormattedDrawer
import chart.base.InfoBoxDrawer.InternalInfo
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.EmaLineKey
import java.util.LinkedList

class EmaLineInfoProvider(context: Context, state: EMAState)
    : FormattedDrawer<EMAState, EmaLineKey, EmaTiData>(context, state) {
    override val drawerData: TiDataWrapper<EmaLineKey, EmaTiData> = TiDataWrapper(EmaTiData())

    override fun createSingleLineInfo(line: TiLine): String =
        getValue(line, dataIndex)?.takeIf { it.isNotEmpty() }?.let {
            when (line.lineKey as? EmaLineKey) {
                EmaLineKey.Line1 -> if (state.isShowLine1) state.timePeriod1.toString() else null
                EmaLineKey.Line2 -> if (state.isShowLine2) state.timePeriod2.toString() else null
                EmaLineKey.Line3 -> if (state.isShowLine3) state.timePeriod3.toString() else null
                EmaLineKey.Line4 -> if (state.isShowLine4) state.timePeriod4.toString() else null
                null -> null
            }?.takeIf { id -> id.isNotEmpty() }?.let { id -> "$id-EMA: $it" }
        } ?: ""

    override fun getLineColor(key: EmaLineKey): Int? = when(key) {
        EmaLineKey.Line1 -> chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.movingAverageLineColor1
        EmaLineKey.Line2 -> chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.movingAverageLineColor2
        EmaLineKey.Line3 -> chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.movingAverageLineColor3
        EmaLineKey.Line4 -> chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.movingAverageLineColor4
    }

    override fun getLineInfoList(data: EmaTiData): LinkedList<InternalInfo<EmaLineKey>> =
        LinkedList(
            listOfNotNull(
                createInternalInfo(EmaLineKey.Line1, data.line1),
                createInternalInfo(EmaLineKey.Line2, data.line2),
                createInternalInfo(EmaLineKey.Line3, data.line3),
                createInternalInfo(EmaLineKey.Line4, data.line4)
            )
        )

    companion object
}
