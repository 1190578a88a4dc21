/*
 * Works out which values the horizontal crosshair line should mark for an indicator chart at a
 * given bar index. The work depends on the magnet style. None gives only the default value. Free
 * snapping styles give one value, either snapped from the indicator values or the default. Other
 * snapping styles give every indicator value, or NaN for a SnapValuesStyle.
 */
package app.chart.crosshair

import android.content.Context
import chart.data2.ChartData
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.model.MagnetStyle
import app.indicator.state.IndicatorState2

class IndicatorCrossValueLayer(context: Context) : CrossValueLayer(context) {
    /**
     * Any style other than MagnetStyle.None is cast to MagnetStyle.SnappingStyle, so a new
     * non-snapping style must be handled before this cast.
     */
    override fun calculateHorizontalCrossValue(
        style: MagnetStyle,
        index: Int,
        touchY: Float?,
        dataList: List<ChartData>,
        states: List<IndicatorState2>,
        shape: Shape,
        defaultValue: Double,
        toPixel: (Double) -> Float,
    ): List<Double> = if (style != MagnetStyle.None) resolveSnapValues(
        style as MagnetStyle.SnappingStyle,
        index,
        touchY,
        dataList,
        states,
        defaultValue,
        toPixel
    )
    else listOf(defaultValue)

    /**
     * Walks every chart data item, then every indicator state, then every line. It keeps each
     * line's value at index. A line whose data is shorter than index is skipped through getOrNull,
     * so a short series adds nothing to the list.
     */
    private fun collectIndicatorValues(
        index: Int, dataList: List<ChartData>, states: List<IndicatorState2>
    ): List<Double> {
        return dataList.map { item ->
            states.map { state ->
                item.getTiData(state)?.lines?.mapNotNull { it?.dataList?.getOrNull(index)?.value }
            }.filterNotNull().flatten()
        }.flatten()
    }

    private fun resolveSnapValues(
        style: MagnetStyle.SnappingStyle,
        index: Int,
        touchY: Float?,
        dataList: List<ChartData>,
        states: List<IndicatorState2>,
        defaultValue: Double,
        toPixel: (Double) -> Float,
    ): List<Double> {
        if (style.isFreeStyle) {
            if (style is MagnetStyle.SnappingStyle.SnapValuesStyle) return listOf(defaultValue)
            // An empty value list or a null result from calculateSnapDistance falls back to
            // defaultValue, so free style always returns one value.
            return listOf(
                calculateSnapDistance(
                    collectIndicatorValues(index, dataList, states), touchY, style.snapOffset, toPixel
                ) ?: defaultValue
            )
        }
        // A NaN entry is skipped by YAxisCrossDrawer.drawLabel and drawLine, so no horizontal line
        // or label is drawn for it.
        if (style is MagnetStyle.SnappingStyle.SnapValuesStyle) return listOf(Double.NaN)
        return collectIndicatorValues(index, dataList, states)
    }
}
