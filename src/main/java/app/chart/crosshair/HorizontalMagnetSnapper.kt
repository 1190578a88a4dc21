/*
 * Works out which prices the horizontal crosshair line should sit at, based on the magnet style.
 * It can return the untouched default value, the nearest indicator-line value within a snap
 * offset, every indicator-line value at the touched index, or a single NaN. The candidates come
 * from `collectLineValues`, which reads each indicator line at one data index. The returned list
 * goes to drawing code that skips NaN entries.
 */
package app.chart.crosshair

import app.indicator.state.IndicatorState2

import android.content.Context

import chart.data2.ChartData

import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.model.MagnetStyle

class HorizontalMagnetSnapper(
    context: Context,
) : CrossValueLayer(context) {
    // Values of all indicator lines at the given index, across every data set and state
    private fun collectLineValues(
        index: Int,
        dataList: List<ChartData>,
        states: List<IndicatorState2>,
    ) = dataList
        .map { chartData ->
            states
                .mapNotNull { selectedTiType ->
                    chartData
                        .getTiData(
                            selectedTiType,
                        )?.getLinesList()
                        ?.mapNotNull { line ->
                            line
                                ?.dataList
                                ?.getOrNull(index)
                                ?.value
                        }
                }
        }.flatten()
        .flatten()

    override fun calculateHorizontalCrossValue(
        style: MagnetStyle,
        index: Int,
        touchY: Float?,
        dataList: List<ChartData>,
        states: List<IndicatorState2>,
        shape: Shape,
        defaultValue: Double,
        toPixel: Double.() -> Float,
    ) = if (style == MagnetStyle.NoMagnetStyle) {
        listOf(
            defaultValue,
        )
    } else {
        calculateSnapValues(
            style as MagnetStyle.SnappingStyle,
            index,
            touchY,
            dataList,
            states,
            defaultValue,
            toPixel,
        )
    }

    fun calculateSnapValues(
        style: MagnetStyle.SnappingStyle,
        index: Int,
        touchY: Float?,
        dataList: List<ChartData>,
        states: List<IndicatorState2>,
        defaultValue: Double,
        toPixel: Double.() -> Float,
    ): List<Double> =
        if (style.isFreeStyle) {
            if (style is MagnetStyle.SnappingStyle.SnapValuesStyle) {
                listOf(
                    defaultValue,
                )
            } else {
                // Passes every candidate together with the touch Y and `snapOffset`. When
                // `calculateSnapDistance` returns null, the default value is used, so this branch
                // always yields exactly one value.
                listOf(
                    calculateSnapDistance(
                        collectLineValues(index, dataList, states),
                        touchY,
                        style.snapOffset,
                        toPixel,
                    ) ?: defaultValue,
                )
            }
        } else {
            if (style is MagnetStyle.SnappingStyle.SnapValuesStyle) {
                // NaN makes the drawing code skip both the horizontal line and its label, so
                // nothing is drawn.
                listOf(
                    Double.NaN,
                )
            } else {
                // One crosshair value per indicator line at the index, so several horizontal lines
                // and labels can appear at once.
                collectLineValues(
                    index,
                    dataList,
                    states,
                )
            }
        }
}
