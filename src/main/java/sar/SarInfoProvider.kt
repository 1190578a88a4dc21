/*
 * Builds the SAR line's info-box text and colour from SARTiData for the current data index. There
 * is one entry per SAR line, labelled "SAR: " plus the formatted value.
 */
package sar

import android.content.Context
import app.indicator.data.SARTiData
import app.indicator.state.SarState
import chart.base.FormattedDrawer
import chart.base.InfoBoxDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.SarLineKey
import java.util.LinkedList

class SarInfoProvider(
                      context: Context,
                      state: SarState
) : FormattedDrawer<SarState, SarLineKey, SARTiData>(context, state) {

    override val drawerData = TiDataWrapper<SarLineKey, SARTiData>(SARTiData())

    /**
     * listOfNotNull drops the entry when createInternalInfo returns null, leaving an empty list.
     */
    override fun getLineInfoList(data: SARTiData): LinkedList<InfoBoxDrawer.InternalInfo<SarLineKey>> = LinkedList<InfoBoxDrawer.InternalInfo<SarLineKey>>(listOfNotNull(
        createInternalInfo(SarLineKey.SarLine, data.sarLine),
    ))

    /**
     * An empty value and any non-SarLine key both end as "" through the elvis, so the result is
     * never null; for example, a value of 12.5 gives "SAR: 12.5".
     */
    override fun createSingleLineInfo(line: TiLine): String? = getValue(line, dataIndex).takeIf { it.isNotEmpty() }?.let {
        when (line.lineKey as? SarLineKey) {
            SarLineKey.SarLine -> "SAR: $it"
            else -> null
        }
    } ?: ""

    /**
     * Returns null when the style has no sar entry.
     */
    override fun getLineColor(key: SarLineKey): Int? = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.sar?.let {
        when (key) {
            SarLineKey.SarLine -> it.parabolicSarDotColor
        }
    }

}
