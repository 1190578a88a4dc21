/*
 * Builds the text and colors for the MACD info box. getLineInfoList collects an entry for each of
 * the three lines that is present. createSingleLineInfo labels a line's value at dataIndex with
 * the matching period taken from state. getLineColor maps each key to its color in the MACD style.
 */
package app.chart.macd

import android.content.Context
import app.indicator.data.MacdTiData
import app.indicator.state.MACDState
import chart.base.InfoBoxDrawer
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.MACDLineKey
import java.util.LinkedList

class MacdInfoLayer(
    context: Context,
    state: MACDState
) : PlainDrawer<MACDState, MACDLineKey, MacdTiData>(
    context,
    state
) {
    private val dataWrapper: TiDataWrapper<MACDLineKey, MacdTiData> = TiDataWrapper(MacdTiData())
    override val drawerData get() = dataWrapper
    /**
     * Pattern with digit grouping and five decimal places.
     */
    override var numberFormat: String = "#,##0.00000"

    override fun createSingleLineInfo(line: TiLine): String {
        val value = getValue(line, dataIndex)
        // A line with no value at this index produces no label at all.
        if (value.isEmpty()) return ""
        val prefix = when (line.lineKey) {
            MACDLineKey.Macd1 -> "${state.timePeriod1} MACD1: "
            MACDLineKey.Macd2 -> "${state.timePeriod2} MACD2: "
            MACDLineKey.Diff -> "${state.diff} DIFF: "
            else -> null
        }
        // A key outside the three handled cases gives an empty string.
        return prefix?.plus(value) ?: ""
    }

    override fun getLineInfoList(data: MacdTiData): LinkedList<InfoBoxDrawer.InternalInfo<MACDLineKey>> {
        // Entries come in the order Macd1, Macd2, Diff; listOfNotNull drops any line whose
        // createInternalInfo returned null.
        val list = listOfNotNull(
            createInternalInfo(MACDLineKey.Macd1, data.macdLine1),
            createInternalInfo(MACDLineKey.Macd2, data.macdLine2),
            createInternalInfo(MACDLineKey.Diff, data.diffLine),
        )
        return LinkedList(list)
    }

    override fun getLineColor(key: MACDLineKey): Int? {
        return chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.macd?.let { macd ->
            when (key) {
                MACDLineKey.Macd1 -> macd.line1Color
                MACDLineKey.Macd2 -> macd.line2Color
                // Diff text takes its own text color rather than a bar color.
                MACDLineKey.Diff -> macd.diffTextColor
            }
        }
    }
}
