/*
 * Works out the value or values a chart crosshair's horizontal line shows under a magnet style.
 * calculateHorizontalCrossValue returns the default for NoneStyle and otherwise hands off to
 * findSnapValue. Candidates come from the chosen price fields of each series at the index, and for
 * ArraySnappingStyle also from the shown indicators' line values. Non-free styles return every
 * candidate. Free styles pass the candidates, the touch Y, the snap offset and the pixel converter
 * to the inherited calculateSnapDistance and fall back to the default.
 */
package app.chart.crosshair

import android.content.Context
import app.func.Action1
import app.indicator.state.IndicatorState2
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.model.MagnetStyle
import com.talrotia.chart.library.main.model.MagnetStyle.SnappingStyle.SnapValue
import app.chart.data.ChartData

internal class MagnetCrossValueCalculator(context: Context) : CrossValueLayer(context) {

    /**
     * Series whose getData(index) is null are skipped, and each remaining series gives one value
     * per requested SnapValue, in order. Line and area shapes map every requested SnapValue to
     * close, so [OPEN, HIGH] on a line chart with two series yields four values, each series'
     * close twice.
     */
    private fun collectSnapValues(
        index: Int,
        dataList: List<ChartData>,
        snapValues: List<MagnetStyle.SnappingStyle.SnapValue>,
        shape: Shape,
    ): List<Double> {
        return dataList
            .mapNotNull { it.getData(index) }
            .map { data ->
                snapValues.map {
                    when (shape) {
                        Shape.CANDLE_STICK, Shape.BAR -> when (it) {
                            SnapValue.OPEN -> data.open
                            SnapValue.HIGH -> data.high
                            SnapValue.LOW -> data.low
                            SnapValue.CLOSE -> data.close
                        }

                        // line-based shapes only carry a close value
                        Shape.LINE, Shape.AREA -> data.close
                    }
                }
            }
            .flatten()
    }

    /**
     * Unlike collectSnapValues, this does not filter series by getData(index). A value is dropped
     * when the indicator has no data, the line is null, the index is past the line's end or the
     * value itself is null.
     */
    private fun collectIndicatorLines(
        index: Int,
        dataList: List<ChartData>,
        indicatorToShow: List<IndicatorState2>,
    ): List<Double> {
        return dataList.map { data ->
            indicatorToShow.mapNotNull { indicatorState ->
                data.getTiData(indicatorState)?.lines?.mapNotNull { line ->
                    line?.dataList?.getOrNull(index)?.value
                }
            }.flatten()
        }.flatten()
    }

    private fun findSnapValue(
        style: MagnetStyle.SnappingStyle,
        index: Int,
        touchY: Float?,
        dataList: List<ChartData>,
        indicatorToShow: List<IndicatorState2>,
        shape: Shape,
        defaultValue: Double,
        toPixel: Action1<in Double, Float>,
    ): List<Double> {
        // Non-free styles ignore touchY and return all candidates, so the list may hold many
        // values, duplicates or none at all.
        if (!style.isFreeStyle) {
            return when (style) {
                is MagnetStyle.SnappingStyle.ArraySnappingStyle -> {
                    collectSnapValues(
                        index,
                        dataList,
                        style.snapValues.toList(),
                        shape
                    ) + collectIndicatorLines(index, dataList, indicatorToShow)
                }

                is MagnetStyle.SnappingStyle.SnapValuesStyle -> {
                    collectSnapValues(
                        index,
                        dataList,
                        style.snapValues.toList(),
                        shape
                    )
                }
            }
        }
        // free style: snap to the nearest candidate within the offset, else keep the default
        val value = when (style) {
            is MagnetStyle.SnappingStyle.ArraySnappingStyle -> {
                calculateSnapDistance(
                    collectSnapValues(
                        index,
                        dataList,
                        style.snapValues.toList(),
                        shape
                    ) + collectIndicatorLines(index, dataList, indicatorToShow),
                    touchY, style.snapOffset, toPixel
                )
            }

            is MagnetStyle.SnappingStyle.SnapValuesStyle -> {
                calculateSnapDistance(
                    collectSnapValues(
                        index,
                        dataList,
                        style.snapValues.toList(),
                        shape
                    ), touchY, style.snapOffset, toPixel
                )
            }
        }
        // Free style always yields exactly one value, the default when calculateSnapDistance gives
        // null.
        return listOf(value ?: defaultValue)
    }

    override fun calculateHorizontalCrossValue(
        style: MagnetStyle,
        index: Int,
        touchY: Float?,
        dataList: List<ChartData>,
        states: List<IndicatorState2>,
        shape: Shape,
        defaultValue: Double,
        toPixel: Action1<in Double, Float>,
    ): List<Double> {
        // Any other style is cast to SnappingStyle, and the cast throws if the style is of neither
        // kind.
        if (style == MagnetStyle.NoneStyle) return listOf(defaultValue)
        return findSnapValue(
            style as MagnetStyle.SnappingStyle,
            index,
            touchY,
            dataList,
            states,
            shape,
            defaultValue,
            toPixel
        )
    }
}
