/*
 * Chart view that shows one technical indicator. Assigning state builds that indicator's layer
 * from TiLayerFactory, places it in the indicator container, sets number formats and the info and
 * cross-value layers to match the state, then reloads chart data. The y range comes from the
 * indicator layer's config over the x mapper, and RSI gets fixed guide levels and labels. Layers
 * are added as child views in a fixed stacking order, and allLayers lists them by marker so style
 * changes reach each one. A vertical offset, either absolute or a fraction of the content height,
 * pads the y-axis values.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import android.content.Context
import android.util.AttributeSet
import chart.callback.ChartOffsets
import com.talrotia.chart.library.main.layer_chart.layers.BaseChartLayer
import crossvalue.CrossValueLayer
import app.chart.label.TiLayerFactory
import app.chart.label.ValueRange
import app.chart.label.ChartShapes.toDP
import app.chart.layer.ChartStateMarker
import chart.layout.ChartLayoutConfig
import app.indicator.state.IndicatorState2
import app.indicator.state.MACDState
import app.indicator.state.ObvState
import app.indicator.state.RsiState
import app.indicator.state.VolState
import tilayer.TiLayer

class TiChartView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseChartView2(context, attrs, defStyleAttr), ChartOffsets {

    /**
     * Layer for the current state; null when no state is set.
     */
    private var tiLayer: TiLayer<*, *, *, *>? = null

    override var verticalOffset: Float = 0F
    override var verticalOffsetPercentage: Float = 0F

    override val crossValueLayer: CrossValueLayer = CrossValueLayer(context).apply {
        chartLayerInfoRetriever = this@TiChartView
        crossValueLayerDrawerListener = this@TiChartView
    }

    /**
     * Layers are generated before they are arranged, and data is refreshed last so the new layer
     * draws with the new setup; a null state gives an empty list, which empties the container.
     */
    var state: IndicatorState2? = null
        set(value) {
            field = value
            val stateList = listOfNotNull(value)
            generateTiLayers(stateList)
            arrangeTiLayers()
            tiInfoLayer.states = stateList
            chartLayoutConfig = chartLayoutModel.chartLayoutConfig

            chartLayoutModel.yAxisValueContainer.apply {
                // Volume and OBV values use KBM formatting on both the y axis and the cross-value
                // readout.
                useKBMFormat = (value is VolState) || (value is ObvState)
            }

            crossValueLayer.apply {
                useKBMFormat = (value is VolState) || (value is ObvState)
            }

            if (value is MACDState) {
                // MACD axis labels get five decimal places.
                axisLayer.refreshNumberFormat("#,##0.00000", true)
            }

            crossValueLayer.apply {
                states = stateList
            }

            refreshChartData(isStreamingUpdate = false, isStopFling = false)
        }

    /**
     * Later children draw over earlier ones, so the cross-value readout and border sit above the
     * indicator layer.
     */
    init {
        addView(backgroundLayer)
        addView(highlightLayer)
        addView(gridLineLayer)
        addView(tiLayerContainer)
        addView(scrollingIndicatorLayer)
        addView(axisLayer)
        addView(tiInfoLayer)
        addView(crossValueLayer)
        addView(borderLayer)
    }

    protected override fun getTiStates(): List<IndicatorState2> = listOfNotNull(state)

    /**
     * Only the first state is used, and tiLayer is cleared first so an empty list leaves no layer.
     */
    protected override fun generateTiLayers(stateList: List<IndicatorState2>) {
        tiLayer = null
        stateList.firstOrNull()?.let { state ->
            val tiLayer = TiLayerFactory.createTiLayers(context, state)

            tiLayer.apply {
                chartLayerInfoRetriever = this@TiChartView
                // A new layer has missed earlier style updates, so it takes the current style
                // here.
                refreshChartStyle(this@TiChartView.chartLayerData.chartStyle)
            }

            this.tiLayer = tiLayer
        }
    }

    protected override fun arrangeTiLayers() {
        tiLayerContainer.apply {
            removeAllViews()
            tiLayer?.let {
                addView(it)
            }
        }
    }

    /**
     * RSI uses fixed levels 100, 70, 50, 30 and 0; other indicators pass only their bounds, sorted
     * high to low, so min -2 and max 5 give [5, -2].
     */
    override fun setYRange() {
        configValueRange().apply {
            chartMapper.yMapper.setValueRange(minValue, maxValue)

            postSetYRange(if (state is RsiState) {
                listOf(100.0, 70.0, 50.0, 30.0, 0.0)
            } else {
                listOf(minValue, maxValue)
            }.sortedDescending())
        }
    }

    /**
     * With no indicator layer the range falls back to a default ValueRange.
     */
    internal override fun configValueRange(): ValueRange =
            tiLayer?.config(chartLayoutManager.xMapper) ?: ValueRange()

    /**
     * Space above the chart is reserved only when the indicator info sits outside the chart and a
     * state is set: 12 converted by toDP, plus 5.
     */
    protected override fun getChartLayoutTopOffset(chartLayoutConfig: ChartLayoutConfig): Float =
            if (chartLayoutConfig.isShowTiInfoInsideChart) {
                0F
            } else {
                if (state == null) {
                    0f
                } else {
                    12F.toDP(context) + 5F
                }
            }

    override fun processYAxisValues(yAxisValuesIn: List<Double>): List<Double> {
        var yAxisValues = yAxisValuesIn
        // RSI is left unpadded so its fixed levels stay put. With the info drawn inside the chart,
        // its height is added to the top padding; volume gets no bottom padding, so its bars start
        // from the bottom edge.
        if (state !is RsiState && isCustomVerticalOffsetAvailable()) {
            val yOffset = yAxisValuesOffset
            val startOffsetY = if (chartLayoutModel.chartLayoutConfig.isShowTiInfoInsideChart) {
                tiInfoLayer.calculateTiInfoLayerHeight().takeIf { it > 0F } ?: 0F
            } else {
                0F
            }
            yAxisValues = offsetYAxisValues(
                    startOffsetY = startOffsetY + yOffset,
                    bottomOffsetY = if (state is VolState) {
                        0F
                    } else {
                        yOffset
                    },
                    yAxisValues = yAxisValues
            )
        }
        return yAxisValues
    }

    override fun createYAxisLabels(yAxisValues: List<Double>) {
        chartLayoutModel.yAxisValueContainer.calculateYAxisLabel(
                yAxisValues,
                chartLayoutModel.chartLayoutConfig.isShowOnlyMinMaxValueOnYAxis
        ) { yValue: Double ->
            // RSI charts only label the 0 and 100 bounds
            when (state) {
                is RsiState -> yValue == 100.0 || yValue == 0.0
                else -> true
            }
        }
    }

    /**
     * Markers are walked in this order and flattened, so a style change reaches the layers bottom
     * to top, including the bar layer and the indicator layer when one exists.
     */
    override val allLayers: List<BaseChartLayer>
        get() = listOf(
                ChartStateMarker.Background,
                ChartStateMarker.Highlight,
                ChartStateMarker.GridLine,
                ChartStateMarker.Bar,
                ChartStateMarker.Indicator,
                ChartStateMarker.Axis,
                ChartStateMarker.TiInfo,
                ChartStateMarker.CrossValue
        ).map(::mapLayers).flatten()

    /**
     * Background also covers the border and GridLine the scroll indicator; any other marker maps
     * to no layers.
     */
    override fun mapLayers(layer: ChartStateMarker): List<BaseChartLayer> = when (layer) {
        ChartStateMarker.Background -> listOf(
                backgroundLayer,
                borderLayer
        )
        ChartStateMarker.Highlight -> listOf(highlightLayer)
        ChartStateMarker.GridLine -> listOf(
                gridLineLayer,
                scrollingIndicatorLayer
        )
        ChartStateMarker.Bar -> listOf(barLayer)
        ChartStateMarker.Indicator -> listOfNotNull(tiLayer)
        ChartStateMarker.Axis -> listOf(axisLayer)
        ChartStateMarker.TiInfo -> listOf(tiInfoLayer)
        ChartStateMarker.CrossValue -> listOf(crossValueLayer)
        else -> listOf()
    }

    /**
     * A nonzero percentage wins over the absolute offset; 0.1 with a content height of 400 gives
     * 40.
     */
    override val yAxisValuesOffset: Float
        get() {
            return if (verticalOffsetPercentage == 0F) {
                verticalOffset
            } else {
                verticalOffsetPercentage * chartLayoutModel.chartContentModel.height
            }
        }

    override fun isCustomVerticalOffsetAvailable(): Boolean =
            super.isCustomVerticalOffsetAvailable()
}
