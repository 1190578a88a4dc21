/*
 * Builds the legend text and colours for the slow STC indicator's K and D lines. getLineInfoList
 * pairs the K line with GridMinor and the D line with GridMajor. createSingleLineInfo formats the
 * value at the current dataIndex behind a prefix built from the state's periods. getLineColor
 * resolves each key from the STC sub-chart style, the same mapping the chart drawer uses.
 */
package chart.stc

import android.content.Context
import app.chart.option.Grid
import app.model.StcState
import chart.BaseIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer
import chart.data2.TiLine
import app.indicator.data.STCSlowTiData
import java.util.LinkedList

class StcLineInfoProvider(context: Context, state: StcState) :
    BaseIndicatorDrawer<StcState, Grid, STCSlowTiData>(context, state) {

    private val drawerDataWrapper = TiDataWrapper<Grid, STCSlowTiData>(STCSlowTiData())

    override var numberFormat: String = "#,##0.000"

    override fun getLineInfoList(data: STCSlowTiData): LinkedList<TiInfoDrawer.InternalInfo<Grid>> {
        // Null results from createInternalInfo are dropped, so the list can hold fewer than two
        // entries.
        return listOfNotNull(
            createInternalInfo(Grid.GridMinor, data.kLine),
            createInternalInfo(Grid.GridMajor, data.dLine),
        ).let(::LinkedList)
    }

    override fun createSingleLineInfo(line: TiLine): String {
        // An empty value text yields an empty label for that line.
        val value = getValue(line, dataIndex).takeIf { it.isNotEmpty() } ?: return ""
        val lineKey = line.lineKey as? Grid
        val prefix = when (lineKey) {
            // With timePeriodK 14 and a value text of 52.000, the label reads "14%SK: 52.000".
            Grid.GridMinor -> "${state.timePeriodK}%SK: "
            Grid.GridMajor -> "${state.timePeriodD}%SD: "
            else -> null
        }
        // Only the D line carries the indicator name, for example "3%SD: 40.125 STC(Slow)".
        val suffix = if (line.lineKey == Grid.GridMajor) " STC(Slow)" else ""
        // Any other key leaves prefix null and gives an empty string.
        return prefix?.let { "$it$value$suffix" } ?: ""
    }

    override val drawerData: TiDataWrapper<Grid, STCSlowTiData>
        get() = drawerDataWrapper

    override fun getLineColor(key: Grid): Int? {
        return chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc?.run {
            when (key) {
                Grid.GridMinor -> kColor
                Grid.GridMajor -> dColor
            }
        }
    }

}
