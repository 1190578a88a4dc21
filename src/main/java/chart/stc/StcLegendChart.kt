/*
 * Builds the legend for the slow STC indicator, with one info entry for the K line and one for the
 * D line. Each entry is colored from the chart style's STC settings and labeled with the state's
 * time periods. createSingleLineInfo formats the line's value at the current dataIndex.
 */
package chart.stc

import android.content.Context
import app.indicator.data.STCSlowTiData
import app.indicator.state.StcSlowState
import chart.base.InfoBoxDrawer
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.StcSlowLineKey
import java.util.LinkedList

class StcLegendChart(context: Context, state: StcSlowState) :
    PlainDrawer<StcSlowState, StcSlowLineKey, STCSlowTiData>(context, state) {

    override val drawerData: TiDataWrapper<StcSlowLineKey, STCSlowTiData> = TiDataWrapper(STCSlowTiData())
    override var numberFormat: String = "#,##0.000"

    override fun createSingleLineInfo(line: TiLine): String {
        // An empty value or a key other than K or D falls through to the empty string at the end.
        getValue(line, dataIndex).takeIf { it.isNotEmpty() }?.also { value ->
            val prefix: String? = when (line.lineKey) {
                StcSlowLineKey.KLine -> "${state.timePeriodK}%SK: "
                StcSlowLineKey.DLine -> "${state.timePeriodD}%SD: "
                else -> null
            }
            val content = prefix?.let {
                // With timePeriodD 3 and value "45.000", the D line reads "3%SD: 45.000
                // STC(Slow)"; the K line gets no suffix.
                it + value + (if (line.lineKey == StcSlowLineKey.DLine) " STC(Slow)" else "")
            }

            content?.let { return it }
        }


        return ""
    }

    override fun getLineColor(key: StcSlowLineKey): Int? {
        // Returns null when any step of the style chain is missing.
        return chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc?.let {
            when (key) {
                StcSlowLineKey.KLine -> it.kColor
                StcSlowLineKey.DLine -> it.dColor
            }
        }
    }

    /**
     * listOfNotNull drops lines for which createInternalInfo returns null, so the list can hold
     * fewer than two entries; K always comes before D.
     */
    override fun getLineInfoList(data: STCSlowTiData): LinkedList<InfoBoxDrawer.InternalInfo<StcSlowLineKey>> =
        LinkedList(
            listOfNotNull(
                createInternalInfo(StcSlowLineKey.KLine, data.kLine),
                createInternalInfo(StcSlowLineKey.DLine, data.dLine),
            )
        )
}
