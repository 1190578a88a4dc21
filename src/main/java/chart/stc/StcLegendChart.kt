package chart.stc

import android.content.Context
import app.indicator.data.STCSlowTiData
import app.indicator.state.StcSlowState
import chart.base.InfoBoxDrawer
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.StcLineKey
import chart.key.StcDLineKey
import chart.key.StcKLineKey
import java.util.LinkedList

class StcLegendChart(context: Context, state: StcSlowState) :
    PlainDrawer<StcSlowState, StcLineKey, STCSlowTiData>(context, state) {

    override val drawerData: TiDataWrapper<StcLineKey, STCSlowTiData> = TiDataWrapper(STCSlowTiData())
    override var numberFormat: String = "#,##0.000"

    override fun createSingleLineInfo(line: TiLine): String {
        // A line with an empty value contributes "" to the legend.
        getValue(line, dataIndex).takeIf { it.isNotEmpty() }?.also { value ->
            val prefix: String? = when (line.lineKey) {
                StcKLineKey -> "${state.timePeriodK}%SK: "
                StcDLineKey -> "${state.timePeriodD}%SD: "
                else -> null
            }
            val content = prefix?.let {
                // Only the D line carries the suffix. For example, timePeriodD 3 and value
                // "12.345" give "3%SD: 12.345 STC(Slow)".
                it + value + (if (line.lineKey == StcDLineKey) " STC(Slow)" else "")
            }

            // Returns early with the built text. Keys other than K and D fall through to "".
            content?.let { return it }
        }


        return ""
    }

    override fun getLineColor(key: StcLineKey): Int? {
        // Gives null when any part of the style chain is missing.
        return chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc?.let {
            when (key) {
                StcKLineKey -> it.kColor
                StcDLineKey -> it.dColor
            }
        }
    }

    /**
     * listOfNotNull drops lines that yield no info. K is always placed ahead of D.
     */
    override fun getLineInfoList(data: STCSlowTiData): LinkedList<InfoBoxDrawer.InternalInfo<StcLineKey>> =
        LinkedList(
            listOfNotNull(
                createInternalInfo(StcKLineKey, data.kLine),
                createInternalInfo(StcDLineKey, data.dLine),
            )
        )
}
