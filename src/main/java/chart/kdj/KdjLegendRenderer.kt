/*
 * Builds the legend text for a KDJ indicator, with each K, D and J line showing a label and its
 * value at the current data index. getLineInfoList collects the lines in K, D, J order, and
 * createSingleLineInfo formats each one. getLineColor supplies each line's style colour, and
 * hidden lines produce empty strings.
 */
package chart.kdj

import app.indicator.state.KDJState

import android.content.Context
import app.chart.option.Highlight
import app.indicator.data.KdjTiData
import chart.BaseIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer
import chartline.ChartLine
import java.util.LinkedList

/**
 * A [TiInfoDrawer] implementation that handles KDJ (Stochastic Oscillator) indicator data
 */
class KdjLegendRenderer(context: Context, state: KDJState) : BaseIndicatorDrawer<KDJState, Highlight, KdjTiData>(context, state) {

    override val drawerData = TiDataWrapper<Highlight, KdjTiData>(KdjTiData())

    /**
     * Read as a DecimalFormat pattern, this shows 1234.5 as 1,234.500.
     */
    override var numberFormat: String = "#,##0.000"

    override fun createSingleLineInfo(line: ChartLine): String {
        val value = getValue(line, dataIndex)
        // An empty value gives no text, whatever the show flags say.
        if (value.isEmpty()) return ""

        // Uses the same key mapping as KdjDrawer; with kDay 9 the K entry reads "9K: " followed by
        // the value, while J has no period.
        val shouldShow = when (line.lineKey as? Highlight) {
            Highlight.HighlightBand -> state.isShowK.takeIf { it }?.let { "${state.kDay}K: " }
            Highlight.HighlightPoint -> state.isShowD.takeIf { it }?.let { "${state.dDay}D: " }
            Highlight.HighlightRange -> state.isShowJ.takeIf { it }?.let { "J: " }
            else -> null
        }
        return if (shouldShow != null) "$shouldShow$value" else ""
    }

    override fun getLineColor(key: Highlight): Int? {
        val kdjStyle = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.kdj ?: return null
        return when (key) {
            Highlight.HighlightBand -> kdjStyle.kColor
            Highlight.HighlightPoint -> kdjStyle.dColor
            Highlight.HighlightRange -> kdjStyle.jColor
        }
    }

    override fun getLineInfoList(data: KdjTiData): LinkedList<TiInfoDrawer.InternalInfo<Highlight>> {
        // Any line for which createInternalInfo returns null is dropped, so the list may hold
        // fewer than three entries.
        return LinkedList(listOfNotNull(
            createInternalInfo(Highlight.HighlightBand, data.kLine),
            createInternalInfo(Highlight.HighlightPoint, data.dLine),
            createInternalInfo(Highlight.HighlightRange, data.jLine)
        ))
    }
}
