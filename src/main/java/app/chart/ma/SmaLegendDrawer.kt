/*
 * Builds the legend text and colors for the SMA lines. getLineInfoList ties line1 to line4 of the
 * data to the four Axis keys. createSingleLineInfo turns one line into a label from its value and
 * the state's period, and getLineColor maps the same keys to the SMA style's colors.
 */
package app.chart.ma

import app.indicator.state.SmaState

import android.content.Context
import app.chart.option.Axis
import app.indicator.data.SMATiData
import chart.FormattedIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer
import chart.data2.TiLine
import java.util.LinkedList

class SmaLegendDrawer(context: Context, state: SmaState) :
        FormattedIndicatorDrawer<SmaState, Axis, SMATiData>(context, state) {
    /**
     * Returns an empty string when the value at dataIndex is empty, when the key is not an Axis,
     * or when that line is hidden. For example, a shown AxisX line with timePeriod1 20 and value
     * 101.5 gives "20-SMA: 101.5".
     */
    override fun createSingleLineInfo(line: TiLine): String {
        return getValue(line, dataIndex).takeIf {
            it.isNotEmpty()
        }?.let { value ->
            val axis = line.lineKey as? Axis

            val legend = when (axis) {
                Axis.AxisX -> if (state.isShowLine1) state.timePeriod1.toString() else null
                Axis.AxisY -> if (state.isShowLine2) state.timePeriod2.toString() else null
                Axis.AxisZ -> if (state.isShowLine3) state.timePeriod3.toString() else null
                Axis.AxisLog -> if (state.isShowLine4) state.timePeriod4.toString() else null
                else -> null
            }

            legend.takeIf {
                it?.isNotEmpty() == true
            }?.let { legend ->
                "$legend-SMA: $value"
            }
        } ?: ""
    }

    override fun getLineColor(key: Axis): Int? {
        // Gives null when any part of the style chain is missing.
        return chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.sma?.let { smaStyle ->
            when (key) {
                Axis.AxisX -> smaStyle.movingAverageLineColor1
                Axis.AxisY -> smaStyle.movingAverageLineColor2
                Axis.AxisZ -> smaStyle.movingAverageLineColor3
                Axis.AxisLog -> smaStyle.movingAverageLineColor4
            }
        }
    }

    override val drawerData = TiDataWrapper(SMATiData())
    override fun getLineInfoList(data: SMATiData): LinkedList<TiInfoDrawer.InternalInfo<Axis>> {

        return LinkedList(
                listOfNotNull(
                        createInternalInfo(Axis.AxisX, data.line1),
                        createInternalInfo(Axis.AxisY, data.line2),
                        createInternalInfo(Axis.AxisZ, data.line3),
                        createInternalInfo(Axis.AxisLog, data.line4))
        )
    }

    companion object
}
