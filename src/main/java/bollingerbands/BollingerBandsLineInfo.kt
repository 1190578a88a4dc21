/*
 * Builds the info-box entries for the Bollinger bands. Each entry is a label plus the formatted
 * value at dataIndex, and each is colored by its band key. Entries are ordered lower, middle,
 * upper, and missing lines are dropped.
 */
package bollingerbands

import android.content.Context
import app.indicator.data.BBTiData
import chart.base.FormattedDrawer
import chart.base.InfoBoxDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.BBLineKey
import java.util.LinkedList
import app.indicator.state.BBState

class BollingerBandsLineInfo(
    context: Context, state: BBState
) : FormattedDrawer<BBState, BBLineKey, BBTiData>(context, state) {

    override val drawerData: TiDataWrapper<BBLineKey, BBTiData> = TiDataWrapper(BBTiData())

    /**
     * An empty or absent value gives "", and so does a key that has no label; for example, "12.5"
     * on Upper gives "Upper BB: 12.5".
     */
    override fun createSingleLineInfo(line: TiLine): String? {
        val value = getValue(line, dataIndex)?.ifEmpty { null }
        return value?.let {
            when (line.lineKey) {
                BBLineKey.Upper -> "Upper BB: "
                BBLineKey.Middle -> "Middle BB: "
                BBLineKey.Lower -> "Lower BB: "
                else -> null
            }?.let { it + value }
        } ?: ""
    }

    /**
     * Returns null when the bb style is unavailable; the upper and lower keys share one color.
     */
    override fun getLineColor(key: BBLineKey): Int? {
        return chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.bb?.let {
            when (key) {
                BBLineKey.Upper, BBLineKey.Lower -> it.bollingerBandsUpperLowerBandsColor
                BBLineKey.Middle -> it.bollingerBandsMiddleLineColor
            }
        }
    }

    /**
     * listOfNotNull drops any band whose createInternalInfo result is null while keeping the order
     * of the rest.
     */
    override fun getLineInfoList(data: BBTiData): LinkedList<InfoBoxDrawer.InternalInfo<BBLineKey>> {
        return listOfNotNull(
            createInternalInfo(BBLineKey.Lower, data.lowerLine),
            createInternalInfo(BBLineKey.Middle, data.middleLine),
            createInternalInfo(BBLineKey.Upper, data.upperLine),
        ).let { LinkedList(it) }
    }
}
