/*
 * Builds the legend text and colors for a three-line Bollinger Bands indicator. The Selection keys
 * stand for the bands: SelectionNone is the upper band, SelectionMultiple the middle and
 * SelectionSingle the lower. Each line shows a labelled value at the current data index, colored
 * from the bb entry of the chart style.
 */
package app.chart.bollinger

import app.indicator.state.BBState

import android.content.Context
import app.chart.option.Selection
import app.indicator.data.BBTiData
import chart.FormattedIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer
import chart.data2.TiLine
import java.util.LinkedList

class BollingerBandsLegend(context: Context, state: BBState) : FormattedIndicatorDrawer<BBState, Selection, BBTiData>(context, state) {
    override val drawerData = TiDataWrapper<Selection, BBTiData>(BBTiData())

    /**
     * Lines are listed in the order lower, middle, upper, and listOfNotNull drops any line for
     * which createInternalInfo returns null.
     */
    override fun getLineInfoList(data: BBTiData): LinkedList<TiInfoDrawer.InternalInfo<Selection>> = LinkedList<TiInfoDrawer.InternalInfo<Selection>>()
        .also {
            it.addAll(
                listOfNotNull(
                    createInternalInfo(Selection.SelectionSingle, data.lowerLine),
                    createInternalInfo(Selection.SelectionMultiple, data.middleLine),
                    createInternalInfo(Selection.SelectionNone, data.upperLine),
                ),
            )
        }

    override fun createSingleLineInfo(line: TiLine<Selection>): String {
        val text = getValue(line, dataIndex).takeIf { it.isNotEmpty() }
        val label =
            when (line.lineKey as? Selection) {
                Selection.SelectionNone -> "Upper BB: "
                Selection.SelectionMultiple -> "Middle BB: "
                Selection.SelectionSingle -> "Lower BB: "
                else -> null
            }

        // Returns an empty string when the value at dataIndex is empty or the key is none of the
        // three bands. For example, SelectionNone with the value 21.4 yields Upper BB: 21.4.
        return text?.let {
            label?.let {
                label + text
            }
        } ?: ""
    }

    /**
     * Returns null when the chart style has no bb section. The upper and lower bands share one
     * color.
     */
    override fun getLineColor(key: Selection): Int? {
        val style = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.bb ?: return null
        return when (key) {
            Selection.SelectionNone -> style.bollingerBandsUpperLowerBandsColor
            Selection.SelectionSingle -> style.bollingerBandsUpperLowerBandsColor
            Selection.SelectionMultiple -> style.bollingerBandsMiddleLineColor
        }
    }
}
