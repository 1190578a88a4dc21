/*
 * Hosts a LayerChartView in a bound container and places a clickable label above it that opens
 * either a TI menu or a trade-period menu, depending on the spinner mode. The init block sets TI
 * mode. That call wires the label's click listener, re-applies the chart layout and sets the label
 * text. Every layout change goes through measureConfig, which posts the config to the lazily
 * created chart on the main scope. The label text comes from the first active entry in the base
 * class's selectedStates (TI mode) or from tradePeriod (TRADE_PERIOD mode).
 */
package com.talrotia.library.chart_lib.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import b7.BSSmallLayerChartBinding
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView
import com.talrotia.library.android.mq.chart.USTradePeriod
import g5.mapState
import h7.toDP
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import o5.TiState

@SuppressLint("ViewConstructor")
class BSSmallLayerChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BSSmallLayerChartBase<LayerChartView>(context, attrs, defStyleAttr) {
    /**
     * Declared above init so it is already inflated when the init block reaches
     * binding.spinnerText through setUpSpinnerMode.
     */
    private val binding = BSSmallLayerChartBinding.inflate(LayoutInflater.from(context), this, true)
    var tradePeriodItemClickedListener: TradePeriodSpinnerMenu.TradePeriodItemClickedListener? = null

    /**
     * This is the label text in TRADE_PERIOD mode and the preselected menu item. Assigning it does
     * not refresh the label; that happens on the next setUpSpinnerMode call.
     */
    var tradePeriod: USTradePeriod = USTradePeriod.CORE

    /**
     * Runs once, on first access of layerChart through the base class's lazy. The container is
     * cleared first so it only ever holds this one chart.
     */
    override fun onCreateChartView(): LayerChartView {
        val chartView = LayerChartView(context)
        // Draw the chart with a software layer
        chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        chartView.refreshChartData(true, true)
        binding.chartContainer.removeAllViews()
        binding.chartContainer.addView(chartView)
        return chartView
    }

    init {
        // At construction selectedStates is empty, so the TI label text starts as null.
        setUpSpinnerMode(SpinnerMode.TI)
    }

    override fun setStyle(isLightStyle: Boolean) {
        super.setStyle(isLightStyle)
        binding.root.setBackgroundColor(
            if (isLightStyle)
                Color.rgb(255, 255, 255)
            else
                Color.rgb(16, 19, 24)
        )
        binding.spinnerText.setStyle(isLightStyle)
    }

    /**
     * Passing zero offsets means the axis height offset is only the base's extra padding plus 10f
     * in TRADE_PERIOD mode. For example, a padding of 4 gives 14 in TRADE_PERIOD mode and 4 in TI
     * mode.
     */
    override fun measureConfig() {
        MainScope().launch {
            layerChart.setChartLayoutConfig(createChartLayoutConfig(0f, 0f))
        }
    }

    /**
     * The menu gets a 56dp offset when the label is visible and 0 when it is hidden. The
     * preselected item is the first active selected state, or null if none is active.
     */
    private fun showTiMenu(chart: BSSmallLayerChart, it: View) {
        TiSpinnerMenu(
            chart.context,
            chart.isLightStyle,
            if (chart.binding.spinnerText.isVisible)
                56f.toDP(chart.context)
            else
                0,
            chart.selectedStates.firstOrNull { it.isActive },
            chart.availableStates,
            chart.getTiItemClickedListener()
        ).show(chart.binding.spinnerText)
    }

    /**
     * The current tradePeriod is preselected, and item clicks go to the externally assigned
     * listener, which may be null.
     */
    private fun showTradePeriodMenu(chart: BSSmallLayerChart, it: View) {
        TradePeriodSpinnerMenu(
            chart.context,
            chart.isLightStyle,
            if (chart.binding.spinnerText.isVisible)
                56f.toDP(chart.context)
            else
                0,
            chart.tradePeriod,
            chart.tradePeriodItemClickedListener
        ).show(chart.binding.spinnerText)
    }

    override fun setUpSpinnerMode(spinnerMode: SpinnerMode) {
        super.setUpSpinnerMode(spinnerMode)

        // Each call replaces the previous listener. A null argument removes click handling.
        binding.spinnerText.setOnClickListener(
            when (selectedSpinnerMode) {
                SpinnerMode.TI -> {
                    View.OnClickListener { showTiMenu(this, it) }
                }
                SpinnerMode.TRADE_PERIOD -> {
                    View.OnClickListener { showTradePeriodMenu(this, it) }
                }
                else -> null
            }
        )

        // Re-measuring is needed because the axis height offset depends on the mode just stored by
        // super.
        measureConfig()

        when (selectedSpinnerMode) {
            SpinnerMode.TI -> {
                setSpinnerText(
                    selectedStates.firstOrNull { it.isActive }
                        ?.mapState()
                        ?.getTitleString(context)
                )
            }
            SpinnerMode.TRADE_PERIOD -> {
                setSpinnerText(
                    tradePeriod.getString(context)
                )
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * In TRADE_PERIOD mode the label keeps showing the trade period, so selection changes leave it
     * alone.
     */
    override fun postSetSelectedState(state: TiState?) {
        if (selectedSpinnerMode == SpinnerMode.TI) {
            setSpinnerText(
                state?.mapState()?.getTitleString(context)
            )
        }
    }

    fun setSpinnerText(text: String?) {
        binding.spinnerText.text = text
    }

    override fun controlSpinnerText(isShow: Boolean) {
        binding.spinnerText.isVisible = isShow
        // Showing or hiding the label changes the space left for the chart, so the layout is
        // re-applied.
        measureConfig()
    }

}
