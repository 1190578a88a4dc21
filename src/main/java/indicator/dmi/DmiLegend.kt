/*
 * Builds the legend text and line colors for the DMI indicator. It maps each Indicator key to a
 * +DI, -DI, ADX or ADXR label and to its DMI style color. Data sits in a DMITiData wrapper.
 * getLineInfoList turns its four lines into info entries, and createSingleLineInfo formats one
 * line's value at the current data index. ADXR gets a label only while the state's isShowADXR is
 * true.
 */
package indicator.dmi

import android.content.Context
import app.chart.option.Indicator
import app.chart.tiformat.DMITiData
import app.model.AdxrState
import chart.BaseIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer.InternalInfo
import chart.line.ChartLine
import java.util.LinkedList

class DmiLegend(
    context: Context,
    state: AdxrState
) : BaseIndicatorDrawer<AdxrState, Indicator, DMITiData>(context, state) {

    override val drawerData: TiDataWrapper<Indicator, DMITiData> = TiDataWrapper(DMITiData())

    override var numberFormat = "#,##0.000"

    /**
     * Returns an empty string when the value is empty, when the key is not an Indicator, or when
     * the line is ADXR with isShowADXR off. For example, an IndicatorLine value "12.345" gives
     * "ADX: 12.345".
     */
    override fun createSingleLineInfo(line: ChartLine): String {
        val lineKey = line.lineKey
        val lineValue = getValue(line, getDataIndex())
        return if (lineValue.isNotEmpty()) {
            val realKey = when (lineKey as? Indicator) {
                Indicator.IndicatorArea -> "+DI: "
                Indicator.IndicatorLine -> "ADX: "
                Indicator.IndicatorBar -> if (state.isShowADXR) "ADXR: " else null
                Indicator.IndicatorDot -> "-DI: "
                else -> null
            }
            realKey?.plus(lineValue)
        } else {
            null
        } ?: ""
    }

    override fun getLineColor(key: Indicator): Int? {
        return chartStyle
            ?.technicalIndicatorStyle
            ?.subChartTiStyle
            ?.dmi
            ?.let { style ->
                when (key) {
                    Indicator.IndicatorArea -> style.positiveColor
                    Indicator.IndicatorLine -> style.adxLineColor
                    Indicator.IndicatorBar -> style.adxrLineColor
                    Indicator.IndicatorDot -> style.negativeColor
                }
            }
    }

    /**
     * The order is +DI, -DI, ADX, ADXR, and listOfNotNull drops any entry that comes back null.
     */
    override fun getLineInfoList(data: DMITiData): LinkedList<InternalInfo<Indicator>> {
        return LinkedList(
            listOfNotNull(
                createInternalInfo(Indicator.IndicatorArea, data.positiveDiLine),
                createInternalInfo(Indicator.IndicatorDot, data.negativeDiLine),
                createInternalInfo(Indicator.IndicatorLine, data.adxLine),
                createInternalInfo(Indicator.IndicatorBar, data.adxrLine),
            )
        )
    }
}
