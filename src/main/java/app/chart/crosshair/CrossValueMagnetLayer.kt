/*
 * Picks the horizontal crosshair values according to the magnet style. NoMagnetStyle keeps the
 * touch value. Snapping styles gather candidates at the index from each series: the OHLC fields
 * chosen by SnapValue for candlestick and bar shapes, or the close for line and area.
 * SnapValueSetStyle adds indicator line values as well. Free style returns one value, the nearest
 * candidate within snapOffset of the touch or else the touch value; otherwise every candidate is
 * returned, and the layer draws a line for each distinct one.
 */
package app.chart.crosshair

import app.indicator.state.IndicatorState2

import android.content.Context
import chart.data2.ChartData
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.model.MagnetStyle
import com.talrotia.chart.library.main.model.MagnetStyle.NoMagnetStyle
import com.talrotia.chart.library.main.model.MagnetStyle.SnappingStyle
import com.talrotia.chart.library.main.model.MagnetStyle.SnappingStyle.SnapValue
import com.talrotia.chart.library.main.model.MagnetStyle.SnappingStyle.SnapValueSetStyle
import com.talrotia.chart.library.main.model.MagnetStyle.SnappingStyle.SnapValuesStyle

class CrossValueMagnetLayer(
    context: Context
) : CrossValueLayer(context) {

    override fun calculateHorizontalCrossValue(
        style: MagnetStyle,
        index: Int,
        touchY: Float?,
        dataList: List<ChartData>,
        states: List<IndicatorState2>,
        shape: Shape,
        defaultValue: Double,
        toPixel: (Double) -> Float
    ): List<Double> {
        return when (style) {
            // Every style other than NoMagnetStyle is treated as a SnappingStyle.
            NoMagnetStyle -> listOf(defaultValue)
            else -> calculateSnappedValues(
                style as SnappingStyle,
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

    private fun collectSnapValues(
        index: Int,
        dataList: List<ChartData>,
        snapValues: List<SnapValue>,
        shape: Shape
    ): List<Double> {
        // Series with no data at the index are skipped. Each remaining series yields one value per
        // SnapValue, in order.
        return dataList.mapNotNull { it.getData(index) }
            .map { data ->
                snapValues.map {
                    when (shape) {
                        Shape.CANDLE_STICK,
                        Shape.BAR -> when (it) {
                            SnapValue.OPEN -> data.open
                            SnapValue.HIGH -> data.high
                            SnapValue.LOW -> data.low
                            SnapValue.CLOSE -> data.close
                        }

                        // For line and area every SnapValue yields the close, so OPEN and HIGH
                        // together give the same value twice; the caller removes duplicates.
                        Shape.LINE,
                        Shape.AREA -> data.close
                    }
                }
            }
            .flatten()
    }

    /**
     * For each series and indicator state, states without data, null lines and lines with no point
     * at the index are all skipped.
     */
    private fun collectIndicatorValues(
        index: Int,
        dataList: List<ChartData>,
        states: List<IndicatorState2>
    ): List<Double> {
        return dataList.map { data ->
            states.mapNotNull {
                val taData = data.getTiData(it)
                taData?.getLinesList()
                    ?.mapNotNull { line ->
                        line?.dataList?.getOrNull(index)?.value
                    }
            }
                .flatten()
        }.flatten()
    }

    private fun calculateSnappedValues(
        style: SnappingStyle,
        index: Int,
        touchY: Float?,
        dataList: List<ChartData>,
        states: List<IndicatorState2>,
        shape: Shape,
        defaultValue: Double,
        toPixel: (Double) -> Float
    ): List<Double> {
        // Free style returns a single value chosen by distance to the touch.
        if (style.isFreeStyle) {
            // res is replaced only when calculateSnapDistance returns non-null. A null touchY
            // makes it return NaN, and from handlePressEvent defaultValue is NaN in that case as
            // well.
            var res = defaultValue
            when (style) {
                is SnapValueSetStyle -> {
                    val values = collectSnapValues(
                        index,
                        dataList,
                        style.snapValues.toList(),
                        shape
                    ) + collectIndicatorValues(index, dataList, states)
                    calculateSnapDistance(values, touchY, style.snapOffset, toPixel)?.run {
                        res = this
                    }
                }

                is SnapValuesStyle -> {
                    val values = collectSnapValues(
                        index,
                        dataList,
                        style.snapValues.toList(),
                        shape
                    )
                    calculateSnapDistance(values, touchY, style.snapOffset, toPixel)?.run {
                        res = this
                    }
                }
            }
            return listOf(res)
        } else {
            // Outside free style the touch position is ignored and all candidates are returned.
            return when (style) {
                is SnapValueSetStyle -> {
                    collectSnapValues(
                        index,
                        dataList,
                        style.snapValues.toList(),
                        shape
                    ) + collectIndicatorValues(index, dataList, states)
                }

                is SnapValuesStyle -> {
                    collectSnapValues(
                        index,
                        dataList,
                        style.snapValues.toList(),
                        shape
                    )
                }
            }
        }
    }
}
