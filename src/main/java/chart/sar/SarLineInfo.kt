/*
 * Supplies the text legend for the SAR indicator. getLineInfoList wraps the SAR line in one info
 * entry, and createSingleLineInfo turns a line's value at the current data index into a labeled
 * string. getLineColor reads the dot color from the chart style.
 */
package chart.sar

import app.indicator.state.SarState

import android.content.Context
import chart.data2.TiLine
import app.chart.option.Gradient
import app.indicator.data.SARTiData
import chart.FormattedIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer
import java.util.LinkedList

/**
 * * main only
 */
class SarLineInfo(context: Context, state: SarState) :
    FormattedIndicatorDrawer<SarState, Gradient, SARTiData>(context, state) {

    private val dataWrapper: TiDataWrapper<Gradient, SARTiData> =
        TiDataWrapper(SARTiData())

    override fun createSingleLineInfo(line: TiLine<*>): String {
        // Use GradientLinear key for the line info
        val value = getValue(line, dataIndex).takeIf { it.isNotEmpty() }
        // An empty value gives an empty string. Any key other than GradientLinear also gives an
        // empty string.
        return value?.let {
            when (line.lineKey) {
                Gradient.GradientLinear -> "SAR: $it"
                else -> null
            }
        } ?: ""
    }

    override val drawerData: TiDataWrapper<Gradient, SARTiData>
        get() = dataWrapper

    override fun getLineColor(key: Gradient): Int? {
        // Returns null when the chart style has no SAR entry.
        return chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.sar?.let {
            when (key) {
                Gradient.GradientLinear -> it.parabolicSarDotColor
            }
        }
    }

    override fun getLineInfoList(data: SARTiData):
            LinkedList<TiInfoDrawer.InternalInfo<Gradient>> {
        // listOfNotNull drops the entry if createInternalInfo returns null, which leaves an empty
        // list.
        return listOfNotNull(
            createInternalInfo(Gradient.GradientLinear, data.sarLine),
        ).let { LinkedList(it) }
    }
}
