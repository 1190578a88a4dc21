/*
 * Builds the text and colors for the DMI info box. createSingleLineInfo labels one line's value at
 * the current dataIndex. getLineColor maps each line key to the DMI style colors. getLineInfoList
 * collects the four lines in a fixed order: +DI, -DI, ADX, ADXR. Text for ADXR is hidden when it
 * is switched off, but its color is still returned.
 */
package chart

import android.content.Context
import app.indicator.data.DmiTiData
import app.indicator.state.DMIState
import chart.base.InfoBoxDrawer
import chart.base.PlainDrawer
import chart.base.TiDataWrapper
import chart.data2.TiLine
import chart.key.DMILineKey
import java.util.LinkedList

class DmiInfoPanel(context: Context, state: DMIState) :
    PlainDrawer<DMIState, DMILineKey, DmiTiData>(context, state) {
    override var numberFormat = "#,##0.000"
    override val drawerData = TiDataWrapper(DmiTiData())

    override fun createSingleLineInfo(line: TiLine): String {
        val pos = dataIndex
        var num: String? = getValue(line, pos)
        // A null value and an empty string are both treated as missing, so the result is "" in
        // either case.
        if (num?.isNotEmpty() != true) {
            num = null
        }
        return if (num != null) {
            val key: String? = when (line.lineKey) {
                DMILineKey.Adx ->
                    "ADX: "

                // With ADXR hidden, the null label makes the ADXR line render as an empty string.
                DMILineKey.Adxr ->
                    if (state.isShowADXR) {
                        "ADXR: "
                    } else {
                        null
                    }

                DMILineKey.NegativeDi ->
                    "-DI: "

                DMILineKey.PositiveDi ->
                    "+DI: "

                else -> null
            }
            // Lines without a label show nothing
            key?.let { "$it$num" } ?: ""
        } else {
            ""
        }
    }

    override fun getLineColor(key: DMILineKey): Int? {
        val dmi = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.dmi
        // This when is used as an expression and has no else branch, so every DMILineKey value
        // needs a branch here.
        return when (key) {
            DMILineKey.Adx ->
                dmi?.adxLineColor

            DMILineKey.Adxr ->
                dmi?.adxrLineColor

            DMILineKey.NegativeDi ->
                dmi?.negativeColor

            DMILineKey.PositiveDi ->
                dmi?.positiveColor
        }
    }

    override fun getLineInfoList(data: DmiTiData): LinkedList<InfoBoxDrawer.InternalInfo<DMILineKey>> {
        // listOfNotNull drops any entry that createInternalInfo returns as null, while the others
        // keep this order.
        return listOfNotNull(
            createInternalInfo(DMILineKey.PositiveDi, data.positiveDiLine),
            createInternalInfo(DMILineKey.NegativeDi, data.negativeDiLine),
            createInternalInfo(DMILineKey.Adx, data.adxLine),
            createInternalInfo(DMILineKey.Adxr, data.adxrLine)
        ).let {
            LinkedList(it)
        }
    }
}
