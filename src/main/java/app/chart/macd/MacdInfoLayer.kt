package app.chart.macd

import android.content.Context
import app.indicator.data.MacdTiData
import app.indicator.state.MACDState
import chart.base.InfoBoxDrawer
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.MacdLineKey
import java.util.LinkedList

/**
 * Builds the MACD info-box text: one labelled value per line, with the period settings in each
 * label.
 */
class MacdInfoLayer(
    context: Context,
    state: MACDState
) : PlainDrawer<MACDState, MacdLineKey, MacdTiData>(
    context,
    state
) {
    private val dataWrapper: TiDataWrapper<MacdLineKey, MacdTiData> = TiDataWrapper(MacdTiData())
    override val drawerData get() = dataWrapper
    /**
     * Grouped, with five decimals; e.g. 1234.5 shows as "1,234.50000".
     */
    override var numberFormat: String = "#,##0.00000"

    override fun createSingleLineInfo(line: TiLine): String {
        val value = getValue(line, dataIndex)
        // Gives an empty entry rather than a label with no value.
        if (value.isEmpty()) return ""
        val prefix = when (line.lineKey) {
            MacdLineKey.Line1 -> "${state.timePeriod1} MACD1: "
            MacdLineKey.Line2 -> "${state.timePeriod2} MACD2: "
            MacdLineKey.Diff -> "${state.diff} DIFF: "
            else -> null
        }
        return prefix?.plus(value) ?: ""
    }

    override fun getLineInfoList(data: MacdTiData): LinkedList<InfoBoxDrawer.InternalInfo<MacdLineKey>> {
        // Nulls from createInternalInfo are dropped; order stays Line1, Line2, Diff.
        val list = listOfNotNull(
            createInternalInfo(MacdLineKey.Line1, data.macdLine1),
            createInternalInfo(MacdLineKey.Line2, data.macdLine2),
            createInternalInfo(MacdLineKey.Diff, data.diffLine),
        )
        return LinkedList(list)
    }

    override fun getLineColor(key: MacdLineKey): Int? {
        // Null when any style level is missing; Diff takes the text color.
        return chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.macd?.let { macd ->
            when (key) {
                MacdLineKey.Line1 -> macd.line1Color
                MacdLineKey.Line2 -> macd.line2Color
                MacdLineKey.Diff -> macd.diffTextColor
            }
        }
    }
}
