package com.talrotia.chart.library.main.layer_chart.chart_view

import app.indicator.state.IndicatorState
import app.indicator.state.IndicatorState2

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Shape
import chart.view2.StockChartView
import app.chart.layer.ChartLayerOption
import chart.layout.ChartLayoutConfig
import chart.callback.DataRefreshListener
import chart.callback.ChartShapeListener
import app.chart.label.ValueRange
import app.chart.label.TiLayerFactory
import app.chart.drawer.EventMarkerDrawer
import chart.tilayer.SingleStateChartView
import chart.ui.ChartViewBase
import com.talrotia.chart.library.main.layer_chart.layers.BaseChartLayer
import com.talrotia.chart.library.main.layer_chart.layers.EventLayer
import com.talrotia.chart.library.main.layer_chart.layers.MainSeriesLayer
import com.talrotia.chart.library.main.layer_chart.layers.PreviousCloseLayer
import kotlin.math.ceil
import kotlin.math.floor

/**
 * the stock chart with multiple technical indicator layers.
 * [mapLayers] defines which views belong to each [ChartLayerOption].
 */
class LayerChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ChartViewBase(context, attrs, defStyleAttr), EventMarkerDrawer.EventSelectionListener {


    companion object {

    }

    //previous close layer
    private val previousCloseLayer = PreviousCloseLayer(context).apply { chartLayerInfoRetriever = this@LayerChartView }
    //high low label of bar chart
    private val highLowLayer = MainSeriesLayer(context).apply { chartLayerInfoRetriever = this@LayerChartView }
    //event chart layer
    private val eventLayer = EventLayer(context).apply {
        chartLayerInfoRetriever = this@LayerChartView
        setEventLayerDrawerListener(this@LayerChartView)
    }
    //cross value layer
    override val crossValueLayer = StockChartView(context).apply {
        chartLayerInfoRetriever = this@LayerChartView
        setCrossValueLayerDrawerListener(this@LayerChartView)
    }
    //stock tech indicator List
    private val tiLayers = arrayListOf<SingleStateChartView<*, *, *, *>>()

    /**
     *  the tech indicator list of IndicatorState
     *
     *  Caution : Setting it will clear all tilayer and rebuild.
     *
     *  initialize the SingleStateChartView
     *  initialize the TiInfo
     */
    var states: List<IndicatorState> = ArrayList()
        set(value) {
            // tiLayers must be rebuilt before arrangeTiLayers adds them to the container, and
            // chart data is refreshed last so the new layers receive it.
            field = value
            //build the ti layers
            generateTiLayers(value)
            //add tiLayerContainer the layer of tiLayers
            arrangeTiLayers()
            //set TiInfo
            tiInfoLayer.states = value
            setChartLayoutConfig(chartLayoutModel.chartLayoutConfig)
            crossValueLayer.setStates(value)
            refreshChartData(false, false)
        }

    init {
        // Children are drawn in the order they are added, so each later layer paints over earlier
        // ones: grid and bars sit below the TI layers, and the cross value and border layers are
        // on top.
        addView(backgroundLayer)
        addView(highlightLayer)
        addView(gridLineLayer)
        addView(barLayer)
        addView(tiLayerContainer)
        addView(previousCloseLayer)
        addView(scrollingIndicatorLayer)
        addView(axisLayer)
        addView(tiInfoLayer)
        addView(eventLayer)
        addView(highLowLayer)
        addView(crossValueLayer)
        addView(borderLayer)

    }

    //the space between two y rang label
    private var spread = 0.01
    //the minimal y range used when the y axis is divided evenly
    private var spreadOffset = 0.001
    //the number of rows of the y axis
    private var rowSize = 5
    //fixed y axis values, used instead of the calculated range when not empty
    private var yValues = listOf<Double>()
    //extra space (5dp) above and below the chart content
    private var spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.resources.displayMetrics)
    private var evenDivideYAxis = false

    override fun updateCrossValueCallbackListener() {
        chartCrossValueSelectedListener = chartLayoutManager.chartCrossValueSelectedListener
    }

    /**
     * The [rowSize] is the spacing of Axis.
     * if <1, set 5
     */
    private fun setRowSize(value: Int) {
        // Keeps rowSize at least 1, as both scale functions divide by it.
        rowSize = if (value < 1) 5 else value
    }

    /**
     * [rowSize] the number of rows of the y axis
     * [forceRefresh] if true, update chartMapper
     */
    fun setRowSize(rowSize: Int, forceRefresh: Boolean) {
        setRowSize(rowSize)
        if (forceRefresh) {
            updateMapper()
        }
    }

    /**
     * add the TI layer to tiLayerContainer
     */
    fun arrangeTiLayers() {
        tiLayerContainer.removeAllViews()
        tiLayers.forEach { layer ->
            tiLayerContainer.addView(layer)

        }
    }

    /**
     * get the maxValue, minValue of barLayer, previousCloseLayer and tiLayers
     */
    fun configValueRange(): ValueRange {
        // The bar range is the base; the previous close and every TI layer range are merged into
        // it, so the y axis fits all of them.
        val result = barLayer.config(chartMapper.xMapper) ?: ValueRange(Double.NaN, Double.NaN)
        arrayListOf<ValueRange>().apply {
            add(previousCloseLayer.config(chartMapper.xMapper))
            tiLayers.forEach { layer ->
                add(layer.config(chartMapper.xMapper))
            }
        }.toTypedArray().let { result.merge(*it) }
        return result
    }

    /**
     * first clear the tiLayers
     * add mainTiState to tiLayers(is SingleStateChartView)
     * set the info retriever and chart style of each layer
     */
    fun generateTiLayers(list: List<IndicatorState2>) {
        tiLayers.clear()
        // Only IndicatorState entries make layers; factory results that are not SingleStateChartView
        // are dropped.
        val mainTiList = list.filterIsInstance<IndicatorState>()
        mainTiList.mapNotNull { provider ->
            TiLayerFactory.createTiLayers(context, provider).let { it as? SingleStateChartView<*, *, *, *> }?.also {
                it.chartLayerInfoRetriever = this
                it.refreshChartStyle(chartLayerData.chartStyle)
            }
        }.let(tiLayers::addAll)
    }

    /**
     * the layers of every option
     */

    override val allLayers: List<BaseChartLayer<*>>
        // highLowLayer and scrollingIndicatorLayer are reached through Bar, and borderLayer
        // through Background.
        get() = listOf(
            ChartLayerOption.Background, ChartLayerOption.Highlight, ChartLayerOption.GridLine, ChartLayerOption.Bar,
            ChartLayerOption.PreviousClose, ChartLayerOption.TiLayers, ChartLayerOption.Axis, ChartLayerOption.TiInfo,
            ChartLayerOption.Event, ChartLayerOption.CrossValue
        ).map {
            mapLayers(it)
        }.flatten()

    /**
     * Use option to decide the views of chart
     */
    override fun mapLayers(layer: ChartLayerOption): List<BaseChartLayer<*>> {
        return when (layer) {
            ChartLayerOption.Background -> listOf(backgroundLayer, borderLayer)
            ChartLayerOption.Highlight -> listOf(highlightLayer)
            ChartLayerOption.GridLine -> listOf(gridLineLayer)
            ChartLayerOption.Bar -> listOf(barLayer, scrollingIndicatorLayer, highLowLayer)
            ChartLayerOption.PreviousClose -> listOf(previousCloseLayer)
            // Returns the live tiLayers list, so later rebuilds are seen through it.
            ChartLayerOption.TiLayers -> tiLayers
            ChartLayerOption.Axis -> listOf(axisLayer)
            ChartLayerOption.TiInfo -> listOf(tiInfoLayer)
            ChartLayerOption.Event -> listOf(eventLayer)
            ChartLayerOption.CrossValue -> listOf(crossValueLayer)
            else -> listOf()
        }
    }

    /**
     * The space size between TI info and top.
     * If _isShowTiInfoInsideChart_ is _true_, this will always return 0,
     * otherwise the height of the TI info layer.
     */
    override fun getChartLayoutTopOffset(chartLayoutConfig: ChartLayoutConfig): Float =
        if (chartLayoutConfig.isShowTiInfoInsideChart) {
            0f
        } else {
            tiInfoLayer.calculateTiInfoLayerHeight()
        }

    override val tiStates: List<IndicatorState2>
        get() = states

    /**
     * Divides the y range evenly into [rowSize] rows, with 10% of the range as space below min and above max.
     * If [minRange] is NaN, the range 0..1 is used.
     * A range narrower than [spreadOffset] (0.001 if NaN) is widened by it on both sides.
     */
    private fun linearScale(_min: Double, _max: Double, minRange: Double): Triple<Double, Double, List<Double>> {
        var minDiff = _min
        var maxDiff = _max
        // minRange is the minimum reported by the layers. When it is NaN, the range is 0..1 even
        // if min and max came from the last data point.
        if (minRange.isNaN()) {
            minDiff = 0.0
            maxDiff = 1.0
        } else {
            var spreadOffsetTmp = spreadOffset
            if (spreadOffsetTmp.isNaN()) {

                spreadOffsetTmp = 0.001

            }

            // A flat range is widened so the rows do not collapse to zero height, e.g. min = max =
            // 5 with spreadOffset 0.001 becomes 4.999..5.001.
            if (maxDiff - minDiff < spreadOffsetTmp) {
                minDiff -= spreadOffsetTmp
                maxDiff += spreadOffsetTmp
            }

        }
        val spreadL = maxDiff - minDiff

        //spacing:间距
        //space between min and next line，and max and before line
        val spacing = 0.1 * spreadL
        // With rowSize 5, min 10 and max 20: spacing is 1, minLabel 9, maxLabel 21, row height
        // 2.4, and the labels are 9, 11.4, 13.8, 16.2, 18.6, 21.
        val minLabel = (minDiff - spacing)
        val maxLabel = spreadL * 1.2 + minLabel
        //get the label length of row
        val labelLength = (maxLabel - minLabel) / rowSize
        //the value of label
        val list: MutableList<Double> = mutableListOf()
        for (index in 0..rowSize) {
            list.add((minLabel + (index * labelLength)).coerceAtMost(maxLabel))
        }
        return Triple(minLabel, maxLabel, list)

    }

    /**
     * Divides the y range into at most [rowSize] rows, each a multiple of [spread].
     */
    private fun niceScale(_min: Double, _max: Double, spread: Double): Triple<Double, Double, List<Double>> {
        var minLabel: Double
        var maxLabel: Double
        var labelLength = spread
        var rowCount = rowSize
        var minDiff = _min
        var maxDiff = _max

        // With no data at all, the axis falls back to 0..rowSize*spread, e.g. 0..0.05 with the
        // defaults.
        if (minDiff.isNaN() && maxDiff.isNaN()) {
            maxLabel = rowCount * spread
            minLabel = 0.0
        } else {
            //only one of minDiff, maxDiff is NaN
            if (minDiff.isNaN()) {
                minDiff = maxDiff
            } else if (maxDiff.isNaN()) {
                maxDiff = minDiff
            }
            // round minDiff down to a multiple of spread
            minLabel = floorToSpread(minDiff, spread)
            // round maxDiff up to a multiple of spread
            maxLabel = ceilToSpread(maxDiff, spread)
            // the number of spread steps between minLabel and maxLabel
            var rows = ((maxLabel - minLabel) / spread + 0.5).toInt()
            // min and max round to the same multiple of spread, so two steps are added below. With
            // spread 1 and min = max = 10, the range becomes 8..10 with 2 rows.
            if (rows == 0) {
                minLabel -= (2 * spread)
                // Adding 0.5 before truncating rounds to the nearest whole step, so a quotient
                // like 6.9999 from floating-point division still counts as 7.
                rows = ((maxLabel - minLabel) / spread + 0.5).toInt()
            }
            if (rows < rowCount) rowCount = rows
            // Each row spans nLabelStrip spread steps, so at most rowCount rows cover all steps.
            // With spread 0.01, rowSize 5, min 10.023 and max 10.087: floor and ceil give 10.02
            // and 10.09, rows = 7, nLabelStrip = 2, totalSteps = 10. minLabel then drops by 2
            // steps to 10.00, maxLabel = 10.10, and the labels are 10.00, 10.02 … 10.10.
            val nLabelStrip = ceil(rows.toDouble() / rowCount).toInt()
            val totalSteps = nLabelStrip * rowCount
            // center the range when the rows take more steps than needed
            if (totalSteps > rows) {
                // When totalSteps exceeds rows, the extra steps are split around the data, with
                // the larger half (rounded up) put below it.
                minLabel -= ceil((totalSteps - rows) / 2.0).toInt() * spread
            }
            maxLabel = totalSteps * spread + minLabel
            labelLength = spread * nLabelStrip

        }

        val list = mutableListOf<Double>()
        for (i in 0..rowCount) {
            // coerceAtMost stops accumulated rounding from pushing the last label past maxLabel.
            list.add((minLabel + (i * labelLength)).coerceAtMost(maxLabel))
        }
        return Triple(minLabel, maxLabel, list)
    }

    /**
     * Rounds [value] down or up to a multiple of [spread].
     * Returns NaN if the calculation throws.
     */
    private fun roundToSpread(value: Double, spread: Double, isRoundUp: Boolean): Double {
        return try {
            val q = value / spread
            (if (isRoundUp) ceil(q) else floor(q)) * spread
        } catch (_: Throwable) {
            Double.NaN
        }
    }


    /**
     * return the largest multiple of spread not greater than value
     */
    private fun floorToSpread(value: Double, spread: Double): Double = roundToSpread(value, spread, false)

    /**
     * return the smallest multiple of spread not less than value
     */
    private fun ceilToSpread(value: Double, spread: Double): Double = roundToSpread(value, spread, true)

    override fun offsetYAxisVerticalSpacing() {

        // Widens the y value range so the data keeps clear of the high/low labels, event markers,
        // inside TI info and the 5dp spacing. The label height uses xAxisHeight, falling back to a
        // fifteenth of the content height when it is null, NaN or 0, and counts three labels.
        chartLayoutModel.apply {
            //the High low label height
            val highLowLayerHeight = highLowLayer.calculateLabelHeight(
                xAxisHeight.let { if (it == null || it.isNaN() || it == 0f) null else it } ?: (chartContentModel.height / 15f)
            ) * 3 /** there should be 3 label to count */
            //the ti info layer height
            val tiInfoLayerHeight =
                if (this.chartLayoutConfig.isShowTiInfoInsideChart) {
                    // A non-positive height counts as 0.
                    tiInfoLayer.calculateTiInfoLayerHeight().takeIf { it > 0 } ?: 0f
                } else {
                    0f
                }
            val eventHeight = eventLayer.eventHeight

            val spacing = this@LayerChartView.spacing
            val yMapper = chartMapper.yMapper
            // The value at pixelRange.minValue minus the TI info, high/low and spacing heights
            // becomes one end of the range.
            val newMinValue =
                yMapper.toValue(yMapper.getPixelRange().minValue - (tiInfoLayerHeight + highLowLayerHeight + spacing))

            // The value at pixelRange.maxValue plus the high/low, event and spacing heights
            // becomes the other end.
            val newMaxValue =
                yMapper.toValue(yMapper.getPixelRange().maxValue + (highLowLayerHeight + eventHeight + spacing))

            yMapper.setValueRange(newMaxValue.toDouble(), newMinValue.toDouble())
        }

    }


    /**
     * set the crossLine Key and notify the cross value change
     */
    override fun onCrossValueChanged(index: Int, key: Long?, value: OriginalChartValues?) {
        // The key is set before super propagates the change, so the event layer already holds it.
        eventLayer.setKey(key)
        super.onCrossValueChanged(index, key, value)
    }

    /**
     * selected events are not handled here
     */
    override fun onEventSelected(eventContainer: List<String>?) {

    }

    fun setChartEventSelectedListener(chartEventSelectedListener: EventMarkerDrawer.EventSelectionListener) {

    }

    /**
     * show or hide the high low labels
     */
    fun setDrawHighLowValues(isDrawHighLowValues: Boolean, forceRefresh: Boolean) {
        highLowLayer.setDrawHighLowValues(isDrawHighLowValues)
        if (forceRefresh) {
            updateMapper()
        }
    }

    /**
     * [isEvenDivideYAxis] if true, the y range is divided evenly into [rowSize] rows,
     * otherwise into rows that are multiples of [spread]
     */

    fun setEvenDivideYAxis(isEvenDivideYAxis: Boolean, forceRefresh: Boolean) {
        evenDivideYAxis = isEvenDivideYAxis
        // Data is refreshed and pushed to every DataRefreshListener layer before the mapper is
        // updated.
        if (forceRefresh) {
            //refresh chart Data
            refreshChartData(false, false)
            //refresh the layers that listen for data
            allLayers.mapNotNull { it as? DataRefreshListener }.let {
                it.forEach { listener ->
                    listener.refreshData(chartLayerData, postRefreshDataCallback)
                }
            }
            //update x-mapper / y-mapper
            updateMapper()
        }
    }

    /**
     * refresh the shape of all ShapeListener layers
     */
    fun setShape(shape: Shape) {
        allLayers.mapNotNull {
            it as? ChartShapeListener
        }.forEach {
            it.refreshShape(shape)
        }
        // The mapper is updated after every ShapeListener has the new shape.
        updateMapper()
    }

    /**
     * [spread] is the space between two y rang label default=0.01
     * [forceRefresh] if true，the Data will refresh & update chartMapper
     */
    fun setSpread(spread: Double, forceRefresh: Boolean) {
        // NaN, zero and negative spreads are ignored and the previous value is kept.
        if (spread.isNaN() || spread <= 0) {
            return
        }
        this.spread = spread
        if (forceRefresh) {
            //refresh chart Data
            refreshChartData(false, false)
            //refresh the layers that listen for data
            allLayers.mapNotNull { it as? DataRefreshListener }.let {
                it.forEach { listener ->
                    listener.refreshData(chartLayerData, postRefreshDataCallback)
                }
            }
            //update x-mapper,y-mapper
            updateMapper()
        }
    }

    /**
     * [spreadOffset] is the minimal y range used when the y axis is divided evenly default=0.001
     * [forceRefresh] if true，the Data will refresh & update chartMapper
     */
    fun setSpreadOffset(spreadOffset: Double, forceRefresh: Boolean) {
        // Only NaN is rejected here; any other value is stored.
        if (spreadOffset.isNaN()) {
            return
        }
        this.spreadOffset = spreadOffset
        if (forceRefresh) {
            //refresh chart Data
            refreshChartData(false, false)
            //refresh the layers that listen for data
            allLayers.mapNotNull { it as? DataRefreshListener }.let {
                it.forEach { listener ->
                    listener.refreshData(chartLayerData, postRefreshDataCallback)
                }
            }
            //update x-mapper/y-mapper
            updateMapper()
        }
    }


    /**
     * 没有指定，才加目前Y的范围
     * 主chart 使用自己的逻辑计算 YValue
     */
    override fun setYRange() {
        // Non-empty fixed yValues override the computed range, and their min and max become the
        // range ends.
        val useYValue = yValues.isNotEmpty()
        val minValue: Double
        val maxValue: Double
        // This local shadows the field, so the field is read through this@LayerChartView.
        val yValues: List<Double>

        if (useYValue) {  //fixed y values
            minValue = this@LayerChartView.yValues.minOrNull() ?: Double.NaN
            maxValue = this@LayerChartView.yValues.maxOrNull() ?: Double.NaN
            yValues = this@LayerChartView.yValues
        } else {  //yValue of bar, previous close and ti layers
            val yRange = configValueRange()
            val min: Double
            val max: Double
            // When no layer reports a range, the min and max of the last filtered data point are
            // used, or NaN if there is no data.
            if (yRange.minValue.isNaN() && yRange.maxValue.isNaN()) {
                //Use current data to calculate max and min
                val lastData = chartLayerData.chartData?.getDefaultChartData()?.filteredChartData?.getLastData()
                min = lastData?.getMin() ?: Double.NaN
                max = lastData?.getMax() ?: Double.NaN
            } else {
                min = yRange.minValue
                max = yRange.maxValue
            }
            val scaled = if (evenDivideYAxis) {
                linearScale(min, max, yRange.minValue)
            } else {
                niceScale(min, max, spread)
            }
            minValue = scaled.first
            maxValue = scaled.second
            yValues = scaled.third
        }

        chartMapper.yMapper.setValueRange(minValue, maxValue)
        postSetYRange(yValues)
    }
}
