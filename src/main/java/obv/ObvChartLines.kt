/*
 * Builds the text legend for the OBV indicator: a label with the value at the current data index,
 * plus the line colour taken from the chart style.
 */
package obv

import android.content.Context
import app.indicator.data.ObvTiData
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.OBVLineKey
import java.util.LinkedList
import app.indicator.state.ObvState

class ObvChartLines(context: Context, state: ObvState) :
    PlainDrawer<ObvState, OBVLineKey, ObvTiData>(context, state) {
    override val drawerData = TiDataWrapper<OBVLineKey, ObvTiData>(ObvTiData())
    override var numberFormat: String = "#,##0"

    override fun createSingleLineInfo(line: TiLine): String {
        // Returns an empty string when the value is empty or the key is not Obv; when weighted
        // closing price is used, the label reads "OBV(Weighted): " followed by the value.
        return getValue(line, dataIndex).takeIf { it.isNotEmpty() }?.let { value ->
            (when (line.lineKey as? OBVLineKey) {
                OBVLineKey.Obv -> "OBV${if (state.isUseWeightedClosingPrice) "(Weighted)" else ""}: "
                else -> null
            })?.let { "$it$value" }
        }.orEmpty()
    }

    override fun getLineColor(key: OBVLineKey): Int? = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.obv?.let {
        when (key) {
            OBVLineKey.Obv -> it.color
        }
    }

    /**
     * listOfNotNull drops the entry if createInternalInfo yields null, which leaves the list
     * empty.
     */
    override fun getLineInfoList(data: ObvTiData): LinkedList<InternalInfo<OBVLineKey>> {
        return listOfNotNull(
            createInternalInfo(OBVLineKey.Obv, data.obvLine)
        ).let(::LinkedList)
    }
}
