/*
 * Base FrameLayout for small charts. It stores the TI states, spinner mode, style flag, extra
 * padding and a layout config builder, and it creates its chart lazily through the subclass's
 * onCreateChartView. Setters that affect layout call the abstract measureConfig so the subclass
 * re-applies the config. setSelectedStates copies the list and takes its first active state. It
 * then posts three steps to the main scope: update the label through postSetSelectedState,
 * re-measure, and pass the state to the chart if the chart's type fits.
 */
package com.talrotia.library.chart_lib.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChart
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView
import com.talrotia.chart.library.main.layer_chart.chart_view.SingleStateLayerChartView
import h7.AdapterSet
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import l6.ChartAdapter
import o5.LayerTiState
import o5.SingleTiState
import o5.TiState
import p6.ChartLayoutConfig

abstract class BSSmallLayerChartBase<CHART : LayerChart> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val coroutineScope = MainScope()

    protected var isLightStyle = false

    private var tiItemClickedListener: TiSpinnerMenu.TiItemClickedListener? = null

    /**
     * Stays null until setChartLayoutConfig is called. Every config built afterwards starts from a
     * copy of it.
     */
    private var chartLayoutConfigBuilder: ChartLayoutConfig.Builder? = null

    protected var selectedSpinnerMode: SpinnerMode? = null

    /**
     * Added to every axis height offset computed by createChartLayoutConfig.
     */
    private var extraInfoHeightPadding = 0f

    protected var selectedStates = arrayListOf<TiState>()
    protected var availableStates = arrayListOf<TiState>()

    /**
     * Lazy so the subclass's onCreateChartView runs on first use rather than during base
     * construction, before subclass fields such as the binding exist.
     */
    private val layerChartLazy = lazy { onCreateChartView() }

    protected abstract fun onCreateChartView(): CHART
    val layerChart get() = layerChartLazy.value

    /**
     * Builds a fresh config from the stored builder each time. The stored builder is passed to
     * Builder's constructor, and the offsets are set on the new builder.
     */
    protected fun createChartLayoutConfig(infoWidthOffset: Float, axisHeightOffset: Float): ChartLayoutConfig {
        return ChartLayoutConfig.Builder(chartLayoutConfigBuilder)
            .setInfoWidthOffset(infoWidthOffset)
            .setAxisHeightOffset(axisHeightOffset + extraInfoHeightPadding + if (selectedSpinnerMode == SpinnerMode.TRADE_PERIOD) 10f else 0f)
            .build()
    }

    protected abstract fun measureConfig()

    protected abstract fun postSetSelectedState(state: TiState?)

    fun hideSpinnerText() {
        controlSpinnerText(false)
    }

    protected abstract fun controlSpinnerText(isShow: Boolean)

    fun setAdapters(adapterSet: AdapterSet<ChartAdapter>) {
        // If nothing has touched layerChart yet, this access creates the chart.
        adapterSet.insertIntoView(layerChart)
    }

    fun setChartLayoutConfig(configBuilder: ChartLayoutConfig.Builder) {
        this.chartLayoutConfigBuilder = configBuilder
        measureConfig()
    }

    fun setExtraInfoHeightPadding(heightPadding: Float) {
        this.extraInfoHeightPadding = heightPadding
        measureConfig()
    }

    fun getTiItemClickedListener(): TiSpinnerMenu.TiItemClickedListener? {
        return tiItemClickedListener
    }

    fun setTiItemClickedListener(tiItemClickedListener: TiSpinnerMenu.TiItemClickedListener?) {
        this.tiItemClickedListener = tiItemClickedListener
    }

    open fun setStyle(isLightStyle: Boolean) {
        this.isLightStyle = isLightStyle
    }

    open fun setUpSpinnerMode(spinnerMode: SpinnerMode) {
        this.selectedSpinnerMode = spinnerMode
    }

    fun showSpinnerText() {
        controlSpinnerText(true)
    }

    /**
     * Replaces the contents of the existing list rather than the reference, so subclasses that
     * read availableStates see the new entries.
     */
    fun setAvailableStates(availableStates: List<TiState>) {
        this.availableStates.apply {
            clear()
            addAll(availableStates)
        }
    }

    fun setSelectedStates(state: List<TiState>) {
        selectedStates.apply {
            clear()
            addAll(state)
        }

        // Only the first active state drives the label and the chart. If no state is active the
        // result is null.
        val selectedState = selectedStates.firstOrNull { it.isActive }

        // These steps run after this call returns, in order: label, layout, chart state.
        coroutineScope.launch {
            postSetSelectedState(selectedState)

            measureConfig()

            // A LayerTiState reaches only a LayerChartView, as a one-item list. A SingleTiState
            // reaches only a SingleStateLayerChartView. A mismatched chart type or a null state
            // does nothing.
            when (selectedState) {
                is LayerTiState -> {
                    (layerChart as? LayerChartView)?.setStates(listOf(selectedState))
                }
                is SingleTiState<*> -> {
                    (layerChart as? SingleStateLayerChartView)?.apply {
                        tag = selectedState.javaClass
                        setState(selectedState)
                    }
                }
            }

        }
    }

    /**
     * TI shows the selected state's title and the TI menu. TRADE_PERIOD shows the period and adds
     * 10f to the axis height offset.
     */
    enum class SpinnerMode {
        TI,
        TRADE_PERIOD
    }
}
