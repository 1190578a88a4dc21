/*
 * Hosts a chart view inside a FrameLayout and keeps the indicator state lists, spinner mode and
 * layout builder that subclasses use to size and label it. The chart view is built lazily by the
 * subclass's onCreateChartView on first use. Setters that change a layout input store the value
 * and then call measureConfig, which is expected to rebuild offsets through
 * createChartLayoutConfig. setSelectedStates copies the list and picks the first active state. It
 * then runs postSetSelectedState, measureConfig and the hand-off of that state to the chart in a
 * main-scope coroutine.
 */
package com.dorravio.android.talrotia.chart.view.chart

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.chart.popup.TiSelectionPopup
import app.chart.style2.ChartAdapterSet
import app.indicator.state.IndicatorState
import app.indicator.state.IndicatorStateBase
import app.indicator.state.IndicatorState2
import chart.core.state.ChartView
import chart.layout.ChartLayoutConfig
import chart.ui.ChartViewBase
import chart.ui.TiChartView
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

abstract class BSSmallLayerChartBase<CHART: ChartViewBase> : FrameLayout {
    private val coroutineScope = MainScope()

    private var chartLayoutConfigBuilder: ChartLayoutConfig.Builder? = null
    /**
     * Creation waits for the first getLayerChart or setSelectedStates call, so onCreateChartView
     * never runs inside this base constructor.
     */
    private val layerChartLazy: Lazy<CHART> = lazy {
        onCreateChartView()
    }
    var isLightStyle: Boolean = false
    var selectedStates = ArrayList<IndicatorState2>()
    var availableStates = ArrayList<IndicatorState2>()
    var tiItemClickedListener: TiSelectionPopup.OnTiClickedListener? = null
    var selectedSpinnerMode: SpinnerMode? = null
    private var extraInfoHeightPadding: Float = 0f

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr)


    abstract fun onCreateChartView(): CHART

    abstract fun controlSpinnerText(isShow: Boolean)

    abstract fun measureConfig()

    abstract fun postSetSelectedState(selectedState: IndicatorState2?)

    open fun setUpSpinnerMode(spinnerMode: SpinnerMode) {
        this.selectedSpinnerMode = spinnerMode
    }
    /**
     * The height offset adds the caller's offset, the stored extra padding and 10 in TRADE_PERIOD
     * mode; e.g. heightOffset 19 with padding 4 in TRADE_PERIOD gives 33, and the same in TI mode
     * gives 23.
     */
    fun createChartLayoutConfig(widthOffset: Float, heightOffset: Float): ChartLayoutConfig {
        // Builds from a copy so the stored builder is left untouched
        val chartLayoutBuilder = ChartLayoutConfig.Builder(chartLayoutConfigBuilder)
            .setInfoWidthOffset(widthOffset)
            .setAxisHeightOffset(heightOffset + extraInfoHeightPadding + if (selectedSpinnerMode == SpinnerMode.TRADE_PERIOD) 10f else 0f)
            .build()

        return chartLayoutBuilder
    }

    open fun setStyle(isLightStyle: Boolean) {
        this.isLightStyle = isLightStyle
    }

    fun getLayerChart(): CHART {
        return layerChartLazy.value
    }

    fun setAdapters(adapterSet: ChartAdapterSet<ChartView>) {
        adapterSet.insertIntoView(getLayerChart())
    }

    /**
     * The builder is stored before measureConfig so the rebuild reads the new one.
     */
    fun setChartLayoutConfig(configBuilder: ChartLayoutConfig.Builder) {
        this.chartLayoutConfigBuilder = configBuilder
        this.measureConfig()
    }

    /**
     * Stored first so that createChartLayoutConfig, reached through measureConfig, picks up the
     * new padding.
     */
    fun setExtraInfoHeightPadding(heightPadding: Float) {
        this.extraInfoHeightPadding = heightPadding
        this.measureConfig()
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach availableStates.
     */
    fun setAvailableStates(states: List<IndicatorState2>) {
        availableStates.clear()
        availableStates.addAll(states)
    }

    fun setSelectedStates(state: List<IndicatorState2>) {
        selectedStates.clear()
        selectedStates.addAll(state)

        // Null when the list is empty or no state is active.
        val state = selectedStates.firstOrNull { it.isActive }

        // Launched on the main scope, so this work runs after setSelectedStates returns rather
        // than inline.
        coroutineScope.launch {
            postSetSelectedState(state)

            measureConfig()

            // The state is routed by its runtime type; if the chart is not of the matching view
            // class, the as? cast gives null and nothing is assigned.
            when (state) {
                is IndicatorState -> {
                    val layerChartView = this@BSSmallLayerChartBase.layerChartLazy.value as? LayerChartView

                    layerChartView?.apply {
                        states = listOf(state)
                    }
                }
                is IndicatorStateBase -> {
                    val chartView = this@BSSmallLayerChartBase.layerChartLazy.value as? TiChartView

                    chartView?.apply {
                        this.tag = state::class.java
                        this.state = state
                    }
                }
                // With no active state the chart is left as is, though postSetSelectedState and
                // measureConfig have still run.
                null -> {}
            }
        }
    }

    fun hideSpinnerText() {
        controlSpinnerText(false)
    }

    fun showSpinnerText() {
        controlSpinnerText(true)
    }

    /**
     * TRADE_PERIOD adds 10 to the axis height offset in createChartLayoutConfig, and TI is the
     * mode in which the spinner text opens the selection popup.
     */
    enum class SpinnerMode {
        NONE,
        TI,
        TRADE_PERIOD,
    }
}
