/*
 * Builds the info box text and line colours for the fast stochastic indicator's %K and %D lines
 * from the data in its TiDataWrapper. getLineInfoList collects the two lines, createSingleLineInfo
 * turns one line into a label, and getLineColor reads colours from the chart style's stc settings.
 */
package app.chart.stochastic

import android.content.Context
import app.indicator.data.STCFastTiData
import app.indicator.state.StcFastState
import chart.base.InfoBoxDrawer
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.StcFastLineKey
import chart.key.StcFastLineKey.DLine
import chart.key.StcFastLineKey.KLine
import java.util.LinkedList

class StochasticInfoProvider(context: Context, state: StcFastState):
    PlainDrawer<StcFastState, StcFastLineKey, STCFastTiData>(context, state) {
    override val drawerData = TiDataWrapper<StcFastLineKey, STCFastTiData>(STCFastTiData())

    override var numberFormat: String = "#,##0.000"

    override fun createSingleLineInfo(line: TiLine): String {
        // An empty value counts as missing, so a line with no data at dataIndex gives an empty
        // string rather than a bare label.
        val dataStr = getValue(line = line, dataIndex = dataIndex).takeIf { it.isNotEmpty() }
        if(dataStr != null) {
            val baseStr = when(line.lineKey) {
                KLine -> "${state.timePeriodK}%K: "
                DLine -> "${state.timePeriodD}%D: "
                else -> null
            }

            return baseStr?.let {
                // Only the %D label gets the trailing STC; for example, periods 14 and 3 give
                // "14%K: value" and "3%D: value STC".
                it + dataStr + if(line.lineKey == DLine) " STC" else ""
            } ?: ""
        }

        return ""
    }

    override fun getLineColor(key: StcFastLineKey): Int? {
        return chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc?.let {
            when (key) {
                DLine -> it.dColor
                KLine -> it.kColor
            }
        }
    }

    override fun getLineInfoList(data: STCFastTiData): LinkedList<InfoBoxDrawer.InternalInfo<StcFastLineKey>> {
        return listOfNotNull(
            createInternalInfo(KLine, data.kLine),
            createInternalInfo(DLine, data.dLine)
        ).let { LinkedList(it) }
    }
}
