/*
 * Abstract FrameLayout base for a layered chart. It ties a layout controller, an optional touch
 * adapter and a cross-value tracker to the chart layers its subclasses supply. Pixel bounds come
 * in through the ChartLayoutController callback and are written into the x and y mappers. That
 * callback then runs updateMapper, which calls the subclass setYRange. postSetYRange is the helper
 * that turns y values into labels and repaints layers. Data refresh fans out to every
 * DataRefreshListener layer, whose callback returns a new x range to setXRange. Touches go to the
 * touch adapter when one is set, and otherwise to a plain click detector.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import app.gesture.ChartLayerBase
import app.gesture.ChartTouchAdapter
import app.gesture.ChartViewController
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import chart.callback.ChartNumberFormatListener
import callback.ChartRepaintCallback
import chart.callback.DataRefreshListener
import app.chart.layer.ChartLayerData
import app.chart.layer.ChartModelProvider
import app.chart.layer.ChartStateMarker
import app.chart.style.ChartStyle
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.main.layer_chart.layers.BaseChartLayer
import com.talrotia.chart.library.main.layer_chart.layers.CrosshairLayer
import com.talrotia.chart.library.main.layer_chart.layers.GridLayer
import com.talrotia.chart.library.main.layer_chart.layers.WatermarkLayer
import com.talrotia.chart.library.main.layer_chart.layers.XAxisLayer
import com.talrotia.chart.library.main.model.MagnetStyle
import app.chart.crosshair.CrossValueLayer
import crossvalue.CrossValueTracker
import kotlin.math.abs
import chart.layout.ChartLayoutConfig
import chart.layout.ChartLayoutController
import layout.ChartViewWrapper
import app.chart.label.ChartMapper
import app.chart.label.EnabledFlag
import app.chart.label.ChartShapes.toDP

/**
 * Subclasses choose the adapter type and supply the layers, layer data, cross-value layer, top
 * offset and y-range logic.
 */
abstract class BaseChartView<ADAPTER : ChartLayerBase<*>> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ChartModelProvider, ChartViewController.ChartViewObserver,
    ChartLayerBase.ChartLayerObserver, ChartTouchAdapter.TouchObserver, CrossValueTracker.CrossValueListener {
    /**
     * Registers this view as a touch observer of the new adapter, after unregistering it from the
     * previous one.
     */
    var chartTouchAdapter: ChartTouchAdapter? = null
        set(value) {
            // The reference comparison means the old adapter is unregistered only when a different
            // instance is assigned.
            if (field !== value) field?.remove(this)
            value?.add(this)
            field = value
        }

    protected var chartCrossValueSelectedListener: ChartItemSelectListener? = null

    /**
     * This view owns the y mapping, while xMapper is read from chartLayoutManager. Replacing the
     * manager therefore swaps the x mapping but keeps the y mapping.
     */
    protected val yMapper = EnabledFlag()

    var chartLayoutManager = ChartViewController()
        set(value) {
            // Moves this observer from the old manager to the new one. The style and listener
            // updates run after field is assigned, so they read the new manager.
            field.remove(this)
            value.add(this)
            field = value
            updateStyle(chartLayoutManager.chartStyle)
            updateCrossValueCallbackListener()
        }

    /**
     * The left and right edges become the x pixel range and the top and bottom edges the y pixel
     * range. Any exception thrown while recomputing the y range is swallowed by runCatching.
     */
    override val chartLayoutModel: ChartLayoutController = ChartLayoutController(
        postSetPixelRange = {
            with(chartMapper) {
                xMapper.setPixelRange(it.left, it.right)
                yMapper.setPixelRange(it.top, it.bottom)
                runCatching { updateMapper() }
            }
        }
    )

    protected fun setXRange(start: Double, end: Double) {
        chartLayoutManager.setXRange(start, end)
    }

    protected abstract fun getChartLayoutTopOffset(chartLayoutConfig: ChartLayoutConfig): Float
    internal abstract val chartLayerData: ChartLayerData
    /**
     * Has no initializer; it is assigned in the init block.
     */
    private var numberFormat: String
    /**
     * Data layers report their refreshed start and end here, and the values are applied as the
     * visible x range.
     */
    internal val postRefreshDataCallback = DataRefreshListener.RefreshCallback { start, end ->
        setXRange(start, end)
    }

    abstract var chartDataAdapter: ADAPTER

    internal abstract fun mapLayers(layer: ChartStateMarker): List<BaseChartLayer>

    /**
     * The format is stored, passed to the y-axis label container, and then sent to each layer that
     * implements ChartNumberFormatListener.
     */
    open fun setNumberFormat(numberFormat: String, forceRefresh: Boolean) {
        this.numberFormat = numberFormat
        chartLayoutModel.yAxisValueContainer.setNumberFormat(numberFormat)
        getLayers<ChartNumberFormatListener>().forEach {
            it.refreshNumberFormat(numberFormat, forceRefresh)
        }
    }

    /**
     * A failure while revoking the touch is printed and not rethrown.
     */
    protected fun cancelCrossEvent() {
        runCatching {
            chartTouchAdapter?.revokeTouchEvent()
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Keeps the order of allLayers and returns only the layers of type T.
     */
    internal inline fun <reified T> getLayers(): List<T> = allLayers.filter { it is T }.mapNotNull { it as? T }

    internal abstract val allLayers: List<BaseChartLayer>

    /**
     * The style is stored on chartLayerData before each layer is refreshed in allLayers order.
     */
    override fun updateStyle(chartStyle: ChartStyle?) {
        chartLayerData.chartStyle = chartStyle
        allLayers.forEach {
            it.refreshChartStyle(chartStyle)
        }
    }

    protected abstract fun setYRange()

    protected open fun offsetYAxisVerticalSpacing() = Unit

    /**
     * Values pass through the processYAxisValues hook, which returns them unchanged by default,
     * into label creation and then the spacing hook. Only layers that are both
     * ChartRepaintCallback and BaseChartLayer are repainted.
     */
    protected fun postSetYRange(yAxisValues: List<Double>) {
        createYAxisLabels(processYAxisValues(yAxisValues))
        offsetYAxisVerticalSpacing()
        getLayers<ChartRepaintCallback>().mapNotNull { it as? BaseChartLayer }.forEach {
            it.repaintChart()
        }
    }

    protected val xMapper
        get() = chartLayoutManager.xMapper

    override fun handleTouchEvent(event: MotionEvent?, magnetStyle: MagnetStyle) {
        crossValueLayer.handlePressEvent(event, chartLayoutModel, chartMapper, ChartViewWrapper(this), magnetStyle)
    }

    override fun internalRequestDisallowInterceptTouchEvent(disallow: Boolean) {
        requestDisallowInterceptTouchEvent(disallow)
    }

    /**
     * Builds a new ChartMapper on each access from the current x and y mappers.
     */
    override val chartMapper: ChartMapper
        get() = ChartMapper(xMapper, yMapper)

    internal abstract val crossValueLayer: CrossValueLayer

    protected open fun createYAxisLabels(yAxisValues: List<Double>) {
        chartLayoutModel.yAxisValueContainer.calculateYAxisLabel(
            yAxisValues,
            chartLayoutModel.chartLayoutConfig.isShowOnlyMinMaxValueOnYAxis
        )
    }

    /**
     * Widens the y value range by pixel offsets above and below the content, each clamped to 0
     * through 80% of the content height. It returns values.size evenly spaced values from bottom
     * to top. For example, with 5 values, bottomValue 10 and topValue 50, diff is 10 and the
     * result is 10, 20, 30, 40, 50. Only the count of values is used, and the y mapper's value
     * range is also changed as a side effect.
     */
    protected fun offsetYAxisValues(upperOffset: Float, lowerOffset: Float, values: List<*>): List<Double> {
        val maxOffset = (chartLayoutModel.chartContentModel.height) * 0.8f
        val offsetValues = mutableListOf<Double>()
        with(chartMapper.yMapper) {
            val topValue = toValue(pixelRange.minValue.toFloat() - upperOffset.coerceIn(0f, maxOffset)).toDouble()
            val bottomValue = toValue(pixelRange.maxValue.toFloat() + lowerOffset.coerceIn(0f, maxOffset)).toDouble()
            val diff = abs(topValue - bottomValue) / (values.size - 1)

            repeat(values.size) {
                offsetValues.add((diff * it + bottomValue).coerceAtMost(topValue))
            }
            setValueRange(bottomValue, topValue)
            return offsetValues
        }
    }

    protected open fun processYAxisValues(values: List<Double>): List<Double> {
        return values
    }

    /**
     * Nothing is reported when there is no chart data or no selection listener.
     */
    override fun onCrossValueChanged(index: Int, key: Long?, value: OriginalChartValues?) {
        chartLayerData.chartData?.let { chartData ->
            chartCrossValueSelectedListener?.onItemSelected(
                chartData.code,
                chartData.interval,
                index,
                value,
                chartData.timeZoneType
            )
        }
    }

    override fun refreshHighlightValue() = Unit

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (event != null) {
            // The gesture detector is used when no touch adapter is set or the adapter's call
            // yields null.
            chartTouchAdapter?.doOnTouchEvent(this, chartLayoutModel, event) ?: onClickGestureDetector.onTouchEvent(event)
        } else false
    }

    protected val onClickGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown lets the detector receive the rest of the gesture, so it can
        // report onSingleTapUp.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (hasOnClickListeners()) {
                performClick()
            }
            return true
        }
    })

    /**
     * Bounds are recomputed only when the width or height actually changed.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) {
            setChartLayoutConfig(chartLayoutModel.chartLayoutConfig)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeAdapters()
    }

    /**
     * Unregisters this view from the layout manager and the touch adapter.
     */
    protected open fun removeAdapters() {
        chartLayoutManager.remove(this)
        chartTouchAdapter?.remove(this)
    }

    /**
     * The range keeps its width, and its start is clamped at -1. For example, a range of 20..80
     * shifted by 10 becomes 30..90 and is applied only if 90 is at most the data size, or 10 when
     * there is no data. The callback always receives the shifted start and end and whether they
     * were applied.
     */
    private fun moveXRange(offset: Int, onMoveAvailable: ((Double, Double, Boolean) -> Unit)?) {
        val displayRange = chartMapper.xMapper.valueRange
        val displayRangeSize = displayRange.maxValue.toDouble() - displayRange.minValue.toDouble()
        val startValue = (displayRange.minValue.toDouble() + offset).coerceAtLeast(-1.0)
        // the shifted range is only applied while it stays within the loaded data
        val endValue = (startValue + displayRangeSize).takeIf { it <= chartDataAdapter.chartLayerData.chartData?.defaultChartData?.filteredChartData?.size ?: 10 }
        if (endValue != null) {
            setXRange(startValue, endValue)
        }
        onMoveAvailable?.invoke(startValue, startValue + displayRangeSize, endValue != null)
    }

    /**
     * abs makes the method choose the direction, whatever the sign of offset.
     */
    fun moveChartForward(offset: Int, onMoveAvailable: ((startValue: Double, endValue: Double, isMoveAvailable: Boolean) -> Unit)?) =
        moveXRange(abs(offset), onMoveAvailable)

    fun moveChartBackward(offset: Int, onMoveAvailable: ((startValue: Double, endValue: Double, isMoveAvailable: Boolean) -> Unit)?) =
        moveXRange(-abs(offset), onMoveAvailable)

    override fun resetCross() {
        cancelCrossEvent()
    }

    /**
     * The end is the filtered data size, or the default bar size when there is no data, and never
     * less than 10. With no display times, the start shows the last defaultDisplayBarSize bars,
     * floored at -1. For example, size 200 with a default of 60 gives 139.5..200. Otherwise the
     * start is -1.
     */
    override fun resetRange() {
        val data = chartLayerData.chartData
        val size = data?.defaultChartData?.filteredChartData?.size ?: chartLayoutModel.chartLayoutConfig.defaultDisplayBarSize
        val endIndex = size.toDouble().coerceAtLeast(10.0)
        val startOffset = if (chartLayerData.displayTimeList.isEmpty()) {
            (endIndex - chartLayoutModel.chartLayoutConfig.defaultDisplayBarSize - 0.5).coerceAtLeast(-1.0)
        } else {
            -1.0
        }
        setXRange(startOffset, endIndex)
    }

    /**
     * The layer bounds cover the full measured size. The content bounds are inset by the subclass
     * top offset and by each border side's line width converted with toDP. Because measuredWidth
     * and measuredHeight are used, both are 0 before the first measure.
     */
    fun setChartLayoutConfig(chartLayoutConfig: ChartLayoutConfig) {
        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()
        chartLayoutModel.layerModel.set(0F, 0F, width, height)
        var chartContentTop = getChartLayoutTopOffset(chartLayoutConfig)
        var chartContentBottomBoundary = height
        var chartContentStart = 0F
        var chartContentEnd = width
        chartLayoutManager.chartStyle?.baseStyle?.borderStyle?.apply {
            left?.lineWidth?.let { chartContentStart += it.toDP(context) }
            top?.lineWidth?.let { chartContentTop += it.toDP(context) }
            right?.lineWidth?.let { chartContentEnd -= it.toDP(context) }
            bottom?.lineWidth?.let { chartContentBottomBoundary -= it.toDP(context) }
        }
        // keeps a small gap below the chart content
        chartLayoutModel.chartContentModel
            .set(chartContentStart, chartContentTop, chartContentEnd, chartContentBottomBoundary - 5F)
        chartLayoutModel.chartLayoutConfig = chartLayoutConfig
        repaintAllLayer()
    }

    private fun repaintAllLayer() {
        allLayers.forEach {
            it.repaintChart()
        }
    }

    /**
     * No-op default.
     */
    override fun updateCrossValueCallbackListener() = Unit

    override fun updateMapper() {
        setYRange()
    }

    /**
     * Runs a full data refresh without stopping a fling.
     */
    override fun refreshPreviousClose() {
        refreshChartData(false, false)
    }

    /**
     * Order matters here. Data layers refresh first and may move the x range through
     * postRefreshDataCallback, and only then is the y range recomputed.
     */
    override fun refreshChartData(isStreamingUpdate: Boolean, isStopFling: Boolean) {
        if (isStopFling) {
            chartTouchAdapter?.stopFling()
        }
        getLayers<DataRefreshListener>().forEach {
            it.refreshData(chartLayerData, postRefreshDataCallback)
        }
        updateMapper()
    }

    /**
     * Each of the four built-in layers gets this view as its info retriever at construction.
     */
    internal val backgroundLayer = WatermarkLayer(context).apply {
        setChartLayerInfoRetriever(this@BaseChartView)
    }

    internal val gridLineLayer = GridLayer(context).apply {
        setChartLayerInfoRetriever(this@BaseChartView)
    }

    internal val axisLayer = XAxisLayer(context).apply {
        setChartLayerInfoRetriever(this@BaseChartView)
    }

    internal val borderLayer = CrosshairLayer(context).apply {
        setChartLayerInfoRetriever(this@BaseChartView)
    }

    /**
     * Runs after the property initializers above. It clears any child views and sets the default
     * number format.
     */
    init {
        removeAllViews()
        numberFormat = "#,##0.000"
    }
}
