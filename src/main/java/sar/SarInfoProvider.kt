package sar

import android.content.Context
import app.indicator.data.SarTiData
import app.indicator.state.SarState
import chart.base.FormattedDrawer
import chart.base.InfoBoxDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import key.SarLineKey
import java.util.LinkedList

class SarInfoProvider(
                      context: Context,
                      state: SarState
) : FormattedDrawer<SarState, SarLineKey, SarTiData>(context, state) {

    private val drawerWrapper = TiDataWrapper<SarLineKey, SarTiData>(SarTiData())
    override fun getDrawerData(): TiDataWrapper<SarLineKey, SarTiData> = drawerWrapper

    /**
     * listOfNotNull drops the SAR entry when createInternalInfo returns null.
     */
    override fun getLineInfoList(data: SarTiData): LinkedList<InfoBoxDrawer.InternalInfo<SarLineKey>> = LinkedList<InfoBoxDrawer.InternalInfo<SarLineKey>>(listOfNotNull(
        createInternalInfo(SarLineKey.Sar, data.sarLine),
    ))

    /**
     * Gives "" rather than null when the value is missing, is empty, or belongs to another key.
     * For example, value "12.34" gives "SAR: 12.34".
     */
    override fun createSingleLineInfo(line: TiLine): String? = line.getValue(dataIndex)?.takeIf { it.isNotEmpty() }?.let {
        when (line.lineKey as? SarLineKey) {
            SarLineKey.Sar -> "SAR: $it"
            else -> null
        }
    } ?: ""

    /**
     * Null when any part of the style chain is missing.
     */
    override fun getLineColor(key: SarLineKey): Int? = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.sar?.let {
        when (key) {
            SarLineKey.Sar -> it.parabolicSarDotColor
        }
    }

}
