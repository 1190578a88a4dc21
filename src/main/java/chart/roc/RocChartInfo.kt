/*
 * Builds the info-box text and colors for the single ROC line. createSingleLineInfo labels a
 * formatted value with the state's time period; for example, period 12 gives "12 ROC: " followed
 * by the value. getLineInfoList wraps the data's rocLine for the info box.
 */
package chart.roc

import android.content.Context
import app.indicator.data.RocTiData
import app.indicator.state.RocState
import chart.base.InfoBoxDrawer.InternalInfo
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.ROCLineKey
import java.util.LinkedList

class RocChartInfo(
    context: Context,
    state: RocState
) : PlainDrawer<RocState, ROCLineKey, RocTiData>(context, state) {

    /**
     * The pattern groups thousands and keeps three decimal places.
     */
    override var numberFormat: String = "#,##0.000"

    override val drawerData: TiDataWrapper<ROCLineKey, RocTiData> = TiDataWrapper(RocTiData())

    override fun createSingleLineInfo(line: TiLine): String {
        // A null or empty value, or any key other than Roc, yields "".
        val value: String? = getValue(line, dataIndex)?.takeIf { it.isNotEmpty() }
        return value?.let {
            when (line.lineKey) {
                ROCLineKey.Roc -> "${state.timePeriod} ROC: " + value
                else -> null
            }
        } ?:""
    }

    override fun getLineColor(key: ROCLineKey): Int? = when (key) {
        ROCLineKey.Roc -> chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.roc?.color
    }

    override fun getLineInfoList(data: RocTiData): LinkedList<InternalInfo<ROCLineKey>> {
        // listOfNotNull drops a null result, so the returned list can be empty.
        val infoList = listOfNotNull(
            createInternalInfo(ROCLineKey.Roc, data.rocLine)
        )
        return LinkedList(infoList)
    }


}
