/*
 * Draws a chart crosshair and turns single-finger touches into its position. handlePressEvent maps
 * a touch to a data index and asks the subclass, through calculateHorizontalCrossValue, for the y
 * values to mark. It stores the result in crossX and crossYs and reports the selected data point
 * to the listener. draw reads that same state later, drawing the lines clipped to the chart and
 * the labels either over the chart or outside it. Nothing happens in either path until chartData
 * is set, and setStates supplies the indicator states passed on to the subclass.
 */
package app.chart.crosshair

import app.indicator.state.IndicatorState2

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import app.chart.drawer.BaseChartRenderer
import app.chart.style.ChartStyle
import app.chart.label.ChartMapper
import app.chart.label.NumberFormatUtils
import app.chart.label.ChartShapes
import chart.layout.ChartLayoutController
import chart.data.ViewVisibility
import chart.data2.ChartData
import chart.data2.ChartDataContainer
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.model.MagnetStyle
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

abstract class CrossValueLayer(
    context: Context
) : BaseChartRenderer(context) {

    /**
     * Notified on every change of the crosshair, including clears, through refreshCrossValue.
     */
    var crossValueLayerDrawerListener: OnCrossValueChangedListener? = null
    private val xDrawer = XAxisCrosshairLabel(context)
    private val yDrawer = YAxisCrosshairLabel(context)

    /**
     * When true, y labels use formatToKBM with 3 as its second argument; otherwise they use the
     * DecimalFormat pattern in numberFormat.
     */
    var useKBMFormat = false
    var numberFormat: String = "#,##0.000"
    var shape = Shape.CANDLE_STICK

    /**
     * NaN means no crosshair; otherwise it holds the data index as a Double. crossYs holds the y
     * values, which handlePressEvent gives it NaN-free, distinct and sorted ascending.
     */
    private var crossX = Double.NaN
    private val crossYs = arrayListOf<Double>()

    var chartData: ChartDataContainer? = null
    private val states = arrayListOf<IndicatorState2>()

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper
    ) {
        // Nothing is drawn unless chartData, its default chart data and that data's filtered data
        // all exist.
        val chartData = chartData ?: return
        val defaultChartData = chartData.getDefaultChartData() ?: return
        defaultChartData.filteredChartData ?: return

        // Any exception thrown while drawing is swallowed here, so a failed crosshair draw does
        // not reach the caller.
        runCatching {
            clipChart(canvas, layoutModel) {
                drawCrossLines(
                    canvas,
                    layoutModel,
                    mappers,
                    crossX,
                    crossYs
                )
            }
            val drawLabels = {
                drawCrossLabels(
                    canvas,
                    layoutModel,
                    mappers,
                    chartData,
                    crossX,
                    crossYs
                )
            }
            // With a transparent axis the labels are drawn over the chart area without clipping
            if (layoutModel.chartLayoutConfig.isUseTransparentAxis) {
                drawLabels()
            } else {
                clipOutChart(canvas, layoutModel, drawLabels)
            }
        }
    }

    /**
     * A new DecimalFormat is built on each call, so a change to numberFormat shows on the next
     * draw.
     */
    private fun formatValue(value: Double): String {
        return if (useKBMFormat) NumberFormatUtils.formatToKBM(value, 3)
        else DecimalFormat(numberFormat).format(value)
    }

    private fun drawCrossLabels(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        data: ChartDataContainer,
        x: Double,
        yList: List<Double>
    ) {
        xDrawer.drawLabel(canvas, layoutModel, mappers, data, x)
        yDrawer.drawLabel(canvas, layoutModel, mappers, yList) { formatValue(it) }
    }

    private fun drawCrossLines(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        x: Double,
        yList: List<Double>
    ) {
        xDrawer.drawLine(canvas, layoutModel, mappers, x)
        yDrawer.drawLine(canvas, layoutModel, mappers, yList)
    }

    /**
     * defaultValue is the touch y converted to a value, or NaN when the touch lies outside the
     * visible rect. toPixel maps values back to pixels for distance checks, and the caller drops
     * NaN results.
     */
    abstract fun calculateHorizontalCrossValue(
        style: MagnetStyle,
        index: Int,
        touchY: Float?,
        dataList: List<ChartData>,
        states: List<IndicatorState2>,
        shape: Shape,
        defaultValue: Double,
        toPixel: (Double) -> Float
    ): List<Double>

    fun handlePressEvent(
        event: MotionEvent?,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
        visibleRect: ViewVisibility,
        magnetStyle: MagnetStyle,
        callback: () -> Unit
    ): Boolean {
        // Returns false without touching the crosshair when there is no chartData or no series has
        // filtered data.
        val chartData = chartData ?: return false
        val dataList = chartData.dataPairList?.values
            ?.mapNotNull { it.filteredChartData }
            ?.takeIf { it.isNotEmpty() }
            ?: return false

        // A multi-pointer event is handled like a missing event: the crosshair is cleared.
        val actualEvent = event?.takeIf { it.pointerCount == 1 }

        if (event == null) {
            clearCross()
        } else if (actualEvent == null) {
            clearCross()
        } else {
            when (actualEvent.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL ->
                    clearCross()

                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> {
                    // The touch x is shifted right by one bar width, then clamped to the content's
                    // left and right edges.
                    val offset = ChartShapes.getBarWidth(mappers.xMapper)
                    val left = layoutModel.chartContentModel.left
                    val right = layoutModel.chartContentModel.right
                    val pixelX = (event.x + offset).coerceIn(left, right)
                    // The index comes from the first series: the x value is truncated to Int, then
                    // clamped between the first and last real data index. For example, a value of
                    // 57.8 with a last real index of 50 gives 50.
                    val index = dataList.first()
                        .run {
                            val x = mappers.xMapper.toValue(pixelX).toInt()
                            max(getFirstRealDataIndex(), min(x, getLastRealDataIndex()))
                        }
                    // rawY is a screen coordinate. It is converted only when it lies in the
                    // visible rect's global range; otherwise pixelY is null and touchValue becomes
                    // NaN.
                    val pixelY = if (visibleRect.globalRange.contains(event.rawY)) {
                        visibleRect.getRelativeValue(event.rawY)
                    } else {
                        null
                    }
                    // pixelY is clamped into the y mapper's pixel range before being converted to
                    // a value.
                    val touchValue =
                        pixelY?.let {
                            mappers.yMapper.toValue(
                                it.coerceIn(
                                    mappers.yMapper.getPixelRange().minValue.toFloat(),
                                    mappers.yMapper.getPixelRange().maxValue.toFloat(),
                                )
                            )
                                .toDouble()
                        } ?: Double.NaN
                    // NaN results are removed, duplicates are merged and the rest is sorted. For
                    // example, [12.0, NaN, 10.5, 12.0] becomes [10.5, 12.0].
                    val yValues = calculateHorizontalCrossValue(
                        magnetStyle,
                        index,
                        pixelY,
                        dataList,
                        states,
                        shape,
                        touchValue,
                        mappers.yMapper::toPixel
                    ).filterNot { it.isNaN() }
                        .toSet()
                        .sorted()
                    setCrossValues(index.toDouble(), yValues)
                }
            }
            // Runs for every single-pointer event, including up, cancel and actions with no branch
            // above. Those other actions leave the crosshair unchanged.
            callback()
            // Only ACTION_DOWN returns true; every other path returns false.
            return event.action == MotionEvent.ACTION_DOWN
        }
        callback()
        return false
    }

    /**
     * crossX becomes NaN, so the listener receives index -1.
     */
    private fun clearCross() {
        setCrossValues(Double.NaN, listOf())
    }

    private fun setCrossValues(x: Double, yList: List<Double>) {
        crossX = x
        crossYs.clear()
        crossYs.addAll(yList)
        refreshCrossValue()
    }

    /**
     * Both axis labels share crossValueStyle.
     */
    override fun postSetChartStyle(chartStyle: ChartStyle) {
        super.postSetChartStyle(chartStyle)
        xDrawer.setChartStyle(chartStyle.crossValueStyle)
        yDrawer.setChartStyle(chartStyle.crossValueStyle)
    }

    fun refreshCrossValue() {
        // A NaN crossX becomes index -1, and getOrNull then yields a null key.
        val index = if (crossX.isNaN()) -1 else crossX.toInt()
        val dataList = chartData?.getDefaultChartData()?.filteredChartData
        val timeIndex = dataList?.getKeys()?.getOrNull(index)
        val data = dataList?.getData(index)
        crossValueLayerDrawerListener?.onCrossValueChanged(index, timeIndex, data)
    }

    /**
     * Elements are copied into this list, so later changes to the caller's list do not affect it.
     */
    fun setStates(states: List<IndicatorState2>) {
        this.states.clear()
        this.states.addAll(states.toMutableList())
    }

    // Returns the value whose pixel position lies nearest touchY within snapOffset,
    // null if none does, and NaN when there is no touch position
    fun calculateSnapDistance(
        data: List<Double>,
        touchY: Float?,
        snapOffset: Float,
        toPixel: (Double) -> Float
    ): Double? {
        // Example: with touchY 100 and snapOffset 10, values at pixels 95 and 108 both qualify,
        // and the one nearer the touch wins. A distance of exactly 10 is excluded.
        touchY ?: return Double.NaN
        var minY = Double.NaN
        runCatching {
            data.filterNot { it.isNaN() }
                .forEach { value ->
                    if (abs(toPixel(value) - touchY) < snapOffset) {
                        // On equal distances the earlier value is kept, because the comparison
                        // uses <=.
                        minY = if (!minY.isNaN() &&
                            abs(toPixel(minY) - touchY) <= abs(toPixel(value) - touchY)
                        ) {
                            minY
                        } else {
                            value
                        }
                    }
                }
            // This return leaves the function; the null below is reached only if something inside
            // throws.
            return if (!minY.isNaN()) minY else null
        }
        return null
    }

    /**
     * Receives -1 and a null key when the crosshair is cleared.
     */
    interface OnCrossValueChangedListener {

        fun onCrossValueChanged(index: Int, key: Long?, value: OriginalChartValues?)
    }
}
