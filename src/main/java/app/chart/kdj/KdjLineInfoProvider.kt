/*
 * Builds the legend text and colours for the K, D and J lines. getLineInfoList passes each line to
 * createInternalInfo and drops null results. createSingleLineInfo labels one line's value at the
 * current dataIndex, taking the label text from the state.
 */
package app.chart.kdj

import android.content.Context
import app.indicator.data.KdjTiData
import app.indicator.state.KDJState
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.KDJLineKey
import java.util.LinkedList

class KdjLineInfoProvider(context: Context, state: KDJState) : PlainDrawer<KDJState, KDJLineKey, KdjTiData>(context, state) {

    override val drawerData = TiDataWrapper(KdjTiData())

    override var numberFormat = "#,##0.000"

    /**
     * Returns an empty string when the value is empty, the line is switched off, or the key is not
     * K, D or J; with kDay 9 and a value string 81.250, the K text reads 9K: 81.250.
     */
    override fun createSingleLineInfo(line: TiLine): String {
        return getValue(line, this.dataIndex)
            .let { if (it.isNotEmpty()) it else null }
            ?.let { value ->
                when (line.lineKey) {
                    KDJLineKey.K -> if (state.isShowK) "${state.kDay}K: " else null
                    KDJLineKey.D -> if (state.isShowD) "${state.dDay}D: " else null
                    KDJLineKey.J -> if (state.isShowJ) "J: " else null
                    else -> null
                }?.let { it + value }
            } ?: ""
    }

    override fun getLineColor(key: KDJLineKey) = this.chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.kdj?.run {
        when (key) {
            KDJLineKey.K -> kColor
            KDJLineKey.D -> dColor
            KDJLineKey.J -> jColor
        }
    }

    override fun getLineInfoList(data: KdjTiData) = LinkedList(
        listOfNotNull(
            createInternalInfo(KDJLineKey.K, data.kLine),
            createInternalInfo(KDJLineKey.D, data.dLine),
            createInternalInfo(KDJLineKey.J, data.jLine)
        )
    )

}
