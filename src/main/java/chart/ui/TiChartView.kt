/*
 * Shows one technical indicator, chosen by assigning state. That assignment rebuilds the single
 * indicator layer through TiLayerFactory, puts it in the indicator container, and passes the state
 * to the info and cross-value layers before refreshing data. The y range comes from that layer's
 * config over the current x mapper. RSI instead uses fixed axis marks at 100, 70, 50, 30 and 0.
 * Volume and OBV switch number display to the KBM format, and MACD gets a five-decimal axis
 * format. Y axis values can be shifted by a vertical offset given in pixels or as a fraction of
 * the content height.
 */
package chart.ui

import app.indicator.state.IndicatorState2
import app.indicator.state.MACDState
import app.indicator.state.ObvState
import app.indicator.state.RsiState
import app.indicator.state.VolState

import android.content.Context
import android.util.AttributeSet

import app.chart.layer.ChartLayerOption

import app.chart.label.ValueRange
import app.chart.label.TiLayerFactory
import app.chart.label.ChartShapes.toDP


import chart.layout.ChartLayoutConfig

import chart.listener.VerticalOffsetSource

import com.talrotia.chart.library.main.layer_chart.layers.BaseChartLayer

import chart.view2.IndexChartView

import chart.tilayer.BaseChartView as TiLayer

class TiChartView  @JvmOverloads constructor( context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ChartViewBase(context, attrs, defStyleAttr), VerticalOffsetSource {
    /**
     * The cross value layer reads layer info from this view and also reports drawing events back
     * to it.
     */
    override val crossValueLayer = IndexChartView(context).apply {
        chartLayerInfoRetriever = this@TiChartView
        setCrossValueLayerDrawerListener(this@TiChartView)
    }

    // layers are stacked in drawing order
    init {
        addView(backgroundLayer)
        addView(highlightLayer)
        addView(gridLineLayer)
        // The indicator container sits above the grid but below the axis, info and crosshair
        // layers; borderLayer, added last, draws on top.
        addView(tiLayerContainer)
        addView(scrollingIndicatorLayer)
        addView(axisLayer)
        addView(tiInfoLayer)
        addView(crossValueLayer)
        addView(borderLayer)
    }

    /**
     * At most one indicator layer exists, and it is null while state is null.
     */
    private var tiLayer: TiLayer<*, *, *, *>? = null

    /**
     * Used as a pixel offset only while verticalOffsetPercentage is 0.
     */
    override var verticalOffset: Float = 0f
    override var verticalOffsetPercentage: Float = 0f

    var state: IndicatorState2? = null
        set(value) {
            field = value
            // A null state yields an empty list, which clears the layer as well as the info and
            // cross-value states.
            val list = listOfNotNull(value)
            generateTiLayers(list)
            arrangeTiLayers()

            tiInfoLayer.states = list

            // Re-applies the current layout config after the state change;
            // getChartLayoutTopOffset, which depends on state, reads this config.
            setChartLayoutConfig(chartLayoutModel.chartLayoutConfig)

            chartLayoutModel.yAxisValueContainer.apply {
                useKBMFormat = value is VolState
                        || value is ObvState
            }

            crossValueLayer.apply {
                setUseKBMFormat(value is VolState
                        || value is ObvState)
            }

            // MACD states switch the axis to a five-decimal number pattern.
            if(value is MACDState) {
                axisLayer.refreshNumberFormat("#,##0.00000", true)
            }

            crossValueLayer.setStates(list)

            // Runs last, so the refresh sees the new layer, formats and states.
            refreshChartData(isStreamingUpdate = false, isStopFling = false)
        }

    fun arrangeTiLayers() {
        tiLayerContainer.removeAllViews()
        // The container holds at most the one current layer view.
        tiLayer?.let { tiLayerContainer.addView(it) }
    }

    override val tiStates: List<IndicatorState2>
        get() = listOfNotNull(state)

    val yAxisValuesOffset: Float
        get() = if (verticalOffsetPercentage == 0f) verticalOffset else chartLayoutModel.chartContentModel.height * verticalOffsetPercentage

    /**
     * With no indicator layer the y range falls back to an empty ValueRange.
     */
    internal fun configValueRange(): ValueRange = tiLayer?.config(chartLayoutManager.xMapper) ?: ValueRange()

    override fun setYRange() {
        val yVRFix = configValueRange()

        chartMapper.yMapper.setValueRange(yVRFix.minValue, yVRFix.maxValue)

        // RSI ignores the computed range for its marks and uses fixed levels between 0 and 100;
        // sorting puts the largest value first.
        val yAxisValues = (if(state is RsiState) listOf(100.0, 70.0, 50.0, 30.0, 0.0) else listOf(yVRFix.minValue, yVRFix.maxValue)).sortedDescending()
        postSetYRange(yAxisValues)
    }

    override fun createYAxisLabels(yAxisValues: List<Double>) {
        chartLayoutModel.yAxisValueContainer.calculateYAxisLabel(yAxisValues, chartLayoutModel.chartLayoutConfig.isShowOnlyMinMaxValueOnYAxis) {
            // The predicate accepts only 0 and 100 for RSI, and every value otherwise.
            when (state) {
                is RsiState -> it == 0.0 || it == 100.0
                else -> true
            }
        }
    }

    override fun isCustomVerticalOffsetAvailable(): Boolean {
        // Uses the VerticalOffsetSource default rather than the ChartViewBase chain.
        return super<VerticalOffsetSource>.isCustomVerticalOffsetAvailable()
    }

    /**
     * Background also yields borderLayer and GridLine also yields scrollingIndicatorLayer;
     * unlisted options yield an empty list.
     */
    override fun mapLayers(layer: ChartLayerOption): List<BaseChartLayer<*>> = when (layer) {
        ChartLayerOption.Background -> listOf(backgroundLayer, borderLayer)
        ChartLayerOption.Highlight -> listOf(highlightLayer)
        ChartLayerOption.GridLine -> listOf(gridLineLayer, scrollingIndicatorLayer)
        ChartLayerOption.Bar -> listOf(barLayer)
        ChartLayerOption.TiLayers -> listOfNotNull(tiLayer)
        ChartLayerOption.Axis -> listOf(axisLayer)
        ChartLayerOption.TiInfo -> listOf(tiInfoLayer)
        ChartLayerOption.CrossValue -> listOf(crossValueLayer)
        else -> emptyList()
    }

    /**
     * Rebuilt on each read by joining the mapLayers results in this order, so the indicator layer
     * appears only while it exists; updateStyle in the base class walks this list.
     */
    override val allLayers: List<BaseChartLayer<*>>
        get() = listOf(
            ChartLayerOption.Background,
            ChartLayerOption.Highlight,
            ChartLayerOption.GridLine,
            ChartLayerOption.Bar,
            ChartLayerOption.TiLayers,
            ChartLayerOption.Axis,
            ChartLayerOption.TiInfo,
            ChartLayerOption.CrossValue,
        ).map { mapLayers(it) }.flatten()

    fun generateTiLayers(list: List<IndicatorState2>) {
        // Only the first state builds a layer. An empty list clears the previous tiLayer.
        tiLayer = null
        list.firstOrNull() ?.let {
            val layers = TiLayerFactory.createTiLayers(context, it)
            layers.chartLayerInfoRetriever = this
            // A new layer is styled at once, because an earlier updateStyle call could not reach
            // it.
            layers.refreshChartStyle(chartLayerData.chartStyle)
            tiLayer = layers
        }
    }

    /**
     * When info is drawn outside the chart, a state reserves 12 converted by toDP plus 5 at the
     * top; with no state, or with info inside the chart, nothing is reserved.
     */
    override fun getChartLayoutTopOffset(chartLayoutConfig: ChartLayoutConfig) = if (chartLayoutConfig.isShowTiInfoInsideChart) {
        0f
    } else {
        if (state != null) (12f.toDP(context) + 5f) else 0f
    }

    override fun processYAxisValues(values: List<Double>): List<Double> {
        return if (state is RsiState) {
            values
        } else if (isCustomVerticalOffsetAvailable()) {
            // The info layer height counts only when info is drawn inside the chart, and
            // non-positive heights become 0.
            val tiInfoHeight = if(this@TiChartView.chartLayoutModel.chartLayoutConfig.isShowTiInfoInsideChart) this@TiChartView.tiInfoLayer.calculateTiInfoLayerHeight().takeIf { it > 0f } ?: 0f else 0f
            // Example: an info height of 18 and an offset of 10 pass 28 as the first offset and 10
            // as the second, or 0 for a volume state.
            offsetYAxisValues(tiInfoHeight + yAxisValuesOffset, if(state is VolState) 0f else yAxisValuesOffset, values)
        } else {
            values
        }
    }
}
