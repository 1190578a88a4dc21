package chart.ui

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import app.chart.crosshair.CrossValueLayer
import app.chart.layer.ChartLayerData
import app.chart.layer.ChartLayerOption
import app.chart.layer.ChartModelProvider
import app.chart.style.ChartStyle
import app.chart.label.ChartMapper
import app.chart.label.EnabledFlag
import app.chart.label.DefaultAxisMapper
import app.chart.label.ChartShapes.toDP
import chart.core.state.ChartStateManager
import chart.core.state.ChartTouchAdapter
import chart.core.state.ObservableChart
import chart.layout.ChartLayoutConfig
import chart.data.ViewVisibility
import chart.layout.ChartLayoutController
import callback.ChartLayerListener
import chart.callback.ChartNumberFormatListener
import chart.callback.DataRefreshListener
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartItemSelectListener
import com.talrotia.chart.library.main.layer_chart.layers.BaseChartLayer
import com.talrotia.chart.library.main.layer_chart.layers.CrosshairLayer
import com.talrotia.chart.library.main.layer_chart.layers.GridLayer
import com.talrotia.chart.library.main.layer_chart.layers.WatermarkLayer
import com.talrotia.chart.library.main.layer_chart.layers.XAxisLayer
import chart.view2.ChartViewBase
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.main.model.MagnetStyle
import kotlin.math.absoluteValue

/**
 * Base chart view holding the shared layers, mappers and touch handling.
 *
 * @param ADAPTER The chart data adapter type.
 */
abstract class ChartView<ADAPTER : ObservableChart<*>> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr),
    ChartModelProvider, ChartStateManager.StateObserver, ObservableChart.ChartObserver,
    ChartTouchAdapter.ChartTouchListener, CrossValueLayer.OnCrossValueChangedListener {

    /**
     * The y-axis range mapper.
     */
    val yMapper = EnabledFlag()

    /**
     * The manager of processing chart state.
     */
    var chartLayoutManager: ChartStateManager = ChartStateManager()
        set(value) {
            // The view registers with the new manager before the field is assigned. The field is
            // set before the style and cross-value updates run, so anything they read from
            // chartLayoutManager already refers to the new manager.
            field.remove(this)
            value.add(this)
            field = value
            updateStyle(value.chartStyle)
            updateCrossValueCallbackListener()
        }

    /**
     * The chart touch listener adapter.
     */
    var chartTouchAdapter: ChartTouchAdapter? = null
        set(value) {
            field?.remove(this)
            value?.add(this)
            field = value
        }

    /**
     * The listener notified when a cross value is selected.
     */
    var chartCrossValueSelectedListener: ChartItemSelectListener? = null

    /**
     * The layout model which is listening to layout changed
     */
    override val chartLayoutModel: ChartLayoutController = ChartLayoutController(callback = ::applyChartRect)

    /**
     * The watermark chart view tied with background.
     */
    internal val backgroundLayer = WatermarkLayer(context).apply {
        // Layers get their layout and mapper information from this view.
        chartLayerInfoRetriever = this@ChartView
    }

    /**
     * The grid line chart view.
     */
    internal val gridLineLayer = GridLayer(context).apply {
        chartLayerInfoRetriever = this@ChartView
    }

    /**
     * The display time chart view tied with axis part.
     */
    internal val axisLayer = XAxisLayer(context).apply {
        chartLayerInfoRetriever = this@ChartView
    }

    /**
     * The border chart view.
     */
    internal val borderLayer = CrosshairLayer(context).apply {
        chartLayerInfoRetriever = this@ChartView
    }

    /**
     * The number format for the chart display.
     */
    private var numberFormat: String = "#,##0.000"

    init {
        removeAllViews()
    }

    /**
     * Set y-axis range.
     */
    abstract fun setYRange()

    /**
     * The layer data of the chart.
     */
    internal abstract val chartLayerData: ChartLayerData

    /**
     * The adapter of a chart
     */
    abstract var chartDataAdapter: ADAPTER

    /**
     * The cross value layer
     */
    internal abstract val crossValueLayer: ChartViewBase<*>

    /*********************** Implementation -> ChartLayoutProvider ************************/

    override val chartMapper: ChartMapper
        get() = ChartMapper(xMapper, yMapper)

    /**
     * Post refresh the chart callback.
     */
    internal val postRefreshDataCallback: DataRefreshListener.RefreshCallback = DataRefreshListener.RefreshCallback(::setXRangeFromCallback)

    /**
     * Detect has the single tap up event.
     */
    val onClickGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown keeps the detector receiving the gesture, so it can report
        // onSingleTapUp.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A tap is consumed even when no click listener is set.
            if (hasOnClickListeners()) {
                performClick()
            }
            return true
        }
    })

    /**
     * Map the layer option to its chart views.
     *
     * @param layer The layer option.
     *
     * @return [List] The list of the base chart view.
     */
    internal abstract fun mapLayers(layer: ChartLayerOption): List<BaseChartLayer<*>>

    /**
     * The x-axis mapper of the chart layout manager.
     */
    val xMapper: DefaultAxisMapper
        get() = chartLayoutManager.xMapper

    /**
     * Get vertical offset for chart drawing
     * @return Float
     */
    abstract fun getChartLayoutTopOffset(chartLayoutConfig: ChartLayoutConfig) : Float

    /*********************** Implementation -> ChartStateManager.StateObserver ***************************/

    override fun updateMapper() {
        setYRange()
    }

    override fun updateStyle(chartStyle: ChartStyle?) {
        chartLayerData.chartStyle = chartStyle

        allLayers.forEach { layer ->
            layer.refreshChartStyle(chartStyle)
        }
    }

    override fun updateCrossValueCallbackListener() {}

    /*********************** Implementation -> DataRefreshListener.PostRefreshCallback ***************************/

    private fun setXRangeFromCallback(firstIndex: Double, lastIndex: Double) {
        setXRange(firstIndex, lastIndex)
    }

    /*********************** Implementation -> ObservableChart.ChartObserver ***************************/

    override fun refreshChartData(isStreamingUpdate: Boolean, isStopFling: Boolean) {
        // Fling is stopped first so it does not keep moving the range while the layers reload.
        if (isStopFling) {
            chartTouchAdapter?.stopFling()
        }

        // Only layers that implement DataRefreshListener reload. They may report back a new x
        // range through postRefreshDataCallback.
        allLayers.filterIsInstance<DataRefreshListener>().forEach {
            it.refreshData(chartLayerData, postRefreshDataCallback)
        }

        // The y range is recomputed last so it reflects the refreshed data.
        updateMapper()
    }

    override fun refreshPreviousClose() {
        // A previous close change is treated as a full, non-streaming refresh that leaves any
        // fling running.
        refreshChartData(false, false)
    }

    /**
     * Reset the note of refresh highlight value
     */
    override fun refreshHighlightValue() {}

    /*********************** Implementation -> ChartTouchAdapter.ChartTouchListener ***************************/

    override fun handleTouchEvent(event: MotionEvent?, magnetStyle: MagnetStyle) {
        crossValueLayer.handlePressEvent(event, chartLayoutModel, chartMapper, ViewVisibility(this), magnetStyle)
    }

    override fun internalRequestDisallowInterceptTouchEvent(disallow: Boolean) {
        requestDisallowInterceptTouchEvent(disallow)
    }

    /*********************** override function -> View ************************/

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Nothing is laid out again when the size is unchanged.
        if (oldw == w && oldh == h) {
            return
        }

        // The current config is reapplied, so the rects follow the new measured size.
        setChartLayoutConfig(
            chartLayoutConfig = chartLayoutModel.chartLayoutConfig,
        )
    }

    @CallSuper
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Unregistering from the manager and touch adapter stops them calling into a detached
        // view.
        removeAdapters()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }

        // When a touch adapter is set, its result decides consumption and the gesture detector
        // never sees the event. Without an adapter, taps go to the detector.
        val intercept = chartTouchAdapter?.doOnTouchEvent(this, chartLayoutModel, event)
        if (intercept != null) {
            return intercept
        } else {
            return onClickGestureDetector.onTouchEvent(event)
        }
    }

    /*********************** override function -> OnCrossValueChangedListener ****************************/

    override fun onCrossValueChanged(index: Int, key: Long?, value: OriginalChartValues?) {
        val layerData = chartLayerData.chartData
        // Without chart data, no selection is reported.
        if (layerData != null) {
            chartCrossValueSelectedListener?.onItemSelected(
                layerData.code,
                layerData.interval,
                index,
                value,
                layerData.timeZoneType
            )
        }
    }

    /*********************** general assign function ***************************/

    @CallSuper
    open fun removeAdapters() {
        chartLayoutManager.remove(this)
        chartTouchAdapter?.remove(this)
    }

    override fun resetCross() {
        cancelCrossEvent()
    }

    override fun resetRange() {
        val defaultIndex = chartLayerData.chartData?.getDefaultChartData()?.filteredChartData?.size
            ?: chartLayoutModel.chartLayoutConfig.defaultDisplayBarSize
        // The end index is at least 10. With 200 filtered bars and a default display size of 60,
        // the range is 139.5..200, showing the last 60 bars plus a half-bar margin. With 30 bars
        // it is clamped to -1..30.
        val fixedDefaultIndex = defaultIndex.coerceAtLeast(10).toDouble()
        val fixedFirstIndex = -1
        setXRange(
            if (chartLayerData.displayTimeList.isEmpty()) {
                ((fixedDefaultIndex - chartLayoutModel.chartLayoutConfig.defaultDisplayBarSize) - 0.5).coerceAtLeast(fixedFirstIndex.toDouble())
            } else {
                // When display times exist, the range always starts at -1 and shows every bar up
                // to the end index.
                fixedFirstIndex.toDouble()
            },
            fixedDefaultIndex,
        )
    }

    /**
     * Cancel the current cross event.
     */
    fun cancelCrossEvent() {
        // A failure while revoking touch is only printed and never propagated.
        runCatching {
            chartTouchAdapter?.revokeTouchEvent()
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Set the layout config.
     *
     * @param chartLayoutConfig The layout config.
     */
    fun setChartLayoutConfig(
        chartLayoutConfig: ChartLayoutConfig,
    ) {
        // Despite the names, these are the full measured width and height. The layer model covers
        // the whole view.
        val widthPadding = measuredWidth.toFloat()
        val heightPadding = measuredHeight.toFloat()
        chartLayoutModel.layerModel.set(
            left = 0f,
            top = 0f,
            right = widthPadding,
            bottom = heightPadding
        )

        val offsetHeight = getChartLayoutTopOffset(chartLayoutConfig)

        // The content rect is inset by the top offset, each border line width converted with toDP,
        // and 5 extra pixels at the bottom. A missing side or width adds 0.
        var chartLayoutOffsetTop = 0f + offsetHeight
        var chartLayoutOffsetRight = 0f
        var chartLayoutOffsetBottom = 0f

        var chartLayoutOffsetLeft = 0f
        chartLayoutManager.chartStyle?.baseStyle?.borderStyle?.let { borderStyle ->
            borderStyle.left?.let { content ->
                chartLayoutOffsetLeft += content.lineWidth?.toDP(context)?.times(1)?: 0f
            }
            borderStyle.top?.let { content ->
                chartLayoutOffsetTop += content.lineWidth?.toDP(context)?.times(1)?: 0f
            }
            borderStyle.right?.let { content ->
                chartLayoutOffsetRight += content.lineWidth?.toDP(context)?.times(1)?: 0f
            }
            borderStyle.bottom?.let { content ->
                chartLayoutOffsetBottom += content.lineWidth?.toDP(context)?.times(1)?: 0f
            }
        }

        val CHART_BOTTOM_PADDING = 5f
        chartLayoutModel.chartContentModel.set(
            left = chartLayoutOffsetLeft,
            top = chartLayoutOffsetTop,
            right = widthPadding - chartLayoutOffsetRight,
            bottom = heightPadding - chartLayoutOffsetBottom - CHART_BOTTOM_PADDING,
        )
        // The config is stored only after both rects are set, and then every layer repaints.
        chartLayoutModel.chartLayoutConfig = chartLayoutConfig
        repaintAllLayers()
    }

    /**
     * Set the number format, such as "#,##0.000".
     *
     * @param numberFormat The number format.
     * @param forceRefresh Whether the layers are forced to refresh.
     */
    open fun setNumberFormat(
        numberFormat: String,
        forceRefresh: Boolean,
    ) {
        this.numberFormat = numberFormat
        // The y-axis label container gets the format directly, since it is not a layer.
        chartLayoutModel.yAxisValueContainer.numberFormat = numberFormat
        allLayers.filterIsInstance<ChartNumberFormatListener>().forEach {
            it.refreshNumberFormat(numberFormat, forceRefresh)
        }
    }

    /**
     * Create the labels of the y-axis values.
     *
     * @param yAxisValues The y-axis value list.
     */
    open fun createYAxisLabels(yAxisValues: List<Double>) {
        chartLayoutModel.yAxisValueContainer.calculateYAxisLabel(
            yAxisValues = yAxisValues,
            isShowOnlyMinMaxValueOnYAxis = chartLayoutModel.chartLayoutConfig.isShowOnlyMinMaxValueOnYAxis
        )
    }

    /**
     * Move the chart by the offset.
     *
     * @param offset The offset.
     * @param onMoveAvailable The callback of checking the visible chart range is available.
     */
    fun moveChartByOffset(offset: Int, onMoveAvailable: ((Double, Double, Boolean) -> Unit)?) {
        val currentRange = chartMapper.xMapper.getValueRange()
        val currentFirstIndex = currentRange.minValue.toDouble()
        val displayTotalSize = currentRange.maxValue.toDouble() - currentFirstIndex
        // The start is clamped at -1 but the window keeps its width, so the end becomes -1 +
        // width. For example, a range of 5..65 moved by -20 becomes -1..59.
        val candidateFirstIndex = (currentFirstIndex + offset).coerceAtLeast(-1.0)
        val candidateLastIndex = candidateFirstIndex + displayTotalSize

        val chartData = chartDataAdapter.chartLayerData.chartData
        val minDataSize = chartData?.getDefaultChartData()?.filteredChartData?.size ?: 10
        // The move is applied only if the new end stays within the filtered data size, or within
        // 10 when there is no chart data. For example, 40..100 moved by 20 with 110 bars gives
        // 60..120, which is rejected.
        val isMoveAvailable = candidateLastIndex <= minDataSize
        if (isMoveAvailable) {
            setXRange(candidateFirstIndex, candidateLastIndex)
        }

        // The callback always runs, even for a rejected move, and receives the candidate range
        // rather than the current one.
        onMoveAvailable?.invoke(
            candidateFirstIndex,
            candidateLastIndex,
            isMoveAvailable,
        )
    }

    /**
     * Move the chart backward by the offset.
     * @param offset The offset.
     * @param onMoveAvailable The callback of checking the visible chart range is available.
     */
    fun moveChartBackward(offset: Int, onMoveAvailable: ((Double, Double, Boolean) -> Unit)?) {
        // Taking the absolute value makes the direction depend only on which method is called, not
        // on the sign of the offset.
        moveChartByOffset(-offset.absoluteValue, onMoveAvailable)
    }

    /**
     * Move the chart forward by the offset.
     * @param offset The offset.
     * @param onMoveAvailable The callback of checking the visible chart range is available.
     */
    fun moveChartForward(offset: Int, onMoveAvailable: ((Double, Double, Boolean) -> Unit)?) {
        moveChartByOffset(offset.absoluteValue, onMoveAvailable)
    }

    /**
     * Process the business logic to determine which y-axis values are suitable to be displayed.
     *
     * @param values The y-axis value list.
     *
     * @return [List] The list of the y-axis value.
     */
    open fun processYAxisValues(values: List<Double>): List<Double> {
        return values
    }

    /**
     * Create the y-axis labels and repaint the configurable layers after the y range is set.
     * @param yAxisValues The y-axis value list.
     */
    fun postSetYRange(
        yAxisValues: List<Double>,
    ) {
        createYAxisLabels(
            yAxisValues = processYAxisValues(yAxisValues),
        )

        offsetYAxisVerticalSpacing()

        // Only layers that are both ChartLayerListener and BaseChartLayer are repainted here, after
        // the labels are rebuilt.
        allLayers
            .filterIsInstance<ChartLayerListener>()
            .filterIsInstance<BaseChartLayer<*>>()
            .forEach {
                it.repaintChart()
            }
    }

    /**
     * Set chart vertical spacing.
     */
    open fun offsetYAxisVerticalSpacing() {}

    /**
     * Extend the y range by the given pixel offsets and spread the values evenly over it.
     * Both offsets are limited to 80% of the chart content height.
     * @param upperOffset The offset above the top of the chart, in pixels.
     * @param lowerOffset The offset below the bottom of the chart, in pixels.
     * @param values The y-axis values; only their count is used.
     * @return The evenly spaced y-axis values of the new range.
     */
    fun offsetYAxisValues(
        upperOffset: Float,
        lowerOffset: Float,
        values: List<Any>,
    ): List<Double>{
        val actualRangePixelHeight = chartLayoutModel.chartContentModel.height
        // Each offset is clamped to 0..80% of the content height. For example, a height of 500
        // caps both offsets at 400.
        val maxInternalOffset = actualRangePixelHeight * 0.8f
        // Evaluate two bounds offset in pixels (for simplified computation).
        val boundsUpperOffset = upperOffset.coerceIn(0f, maxInternalOffset)
        val boundsLowerOffset = lowerOffset.coerceIn(0f, maxInternalOffset)

        val y = mutableListOf<Double>()

        val yMapper = chartMapper.yMapper

        // By pixel, values do mapping.
        val maxValue = yMapper.toValue(
            pixel = (yMapper.getPixelRange().minValue.toFloat() - boundsUpperOffset)
        ).toDouble()
        val minValue = yMapper.toValue(
            pixel = (yMapper.getPixelRange().maxValue.toFloat() + boundsLowerOffset)
        ).toDouble()

        val touchActualRange = (maxValue - minValue).absoluteValue

        // Preparing the drawing data based on evaluated ranges.
        val xInterval = touchActualRange / (values.size - 1)

        (0 until values.size).forEach { index ->
            y.add(
                (
                        minValue + (xInterval * index)
                        ).coerceAtMost(maximumValue = maxValue)
            )
        }

        // This must come after both toValue calls, because toValue depends on the value range
        // being replaced here.
        yMapper.setValueRange(
            minValue = minValue,
            maxValue = maxValue,
        )

        return y
    }

    /**
     * Set the visible x-axis range.
     *
     * @param start The first index of the visible candle.
     * @param end The last index of the visible candle.
     */
    fun setXRange(start: Double, end: Double) {
        chartLayoutManager.setXRange(
            start = start,
            end = end,
        )
    }

    /**
     * Apply the chart rect to the pixel ranges of the chart mapper and update the mapper.
     *
     * @param rect The rect of a chart.
     */
    private fun applyChartRect(rect: RectF) {
        // The chartMapper getter creates a new ChartMapper on every access, so one instance is
        // kept for both calls.
        val mapper = chartMapper
        mapper.xMapper.setPixelRange(rect.left, rect.right)
        mapper.yMapper.setPixelRange(rect.top, rect.bottom)
        // Any exception from updateMapper is dropped, so a rect change never throws out of the
        // layout model's callback.
        runCatching {
            updateMapper()
        }
    }

    /**
     * Repaint all of chart, include main chart and axis.
     */
    fun repaintAllLayers() {
        allLayers.forEach { it.repaintChart() }
    }

    /**
     * Get the layers of the given type.
     * @return [List] The list of the layers of type [T].
     */
    internal inline fun <reified T> getLayers(): List<T> {
        return allLayers.filterIsInstance<T>()
    }

    /**
     * All chart layers of the view.
     */
    internal abstract val allLayers: List<BaseChartLayer<*>>
}
