/*
 * Places a TiChartView under a spinner text view in an inflated layout and fixes the spinner mode
 * to TI at construction. Chart offsets follow the spinner's visibility: measureConfig turns that
 * into left and top padding and pushes a new layout config to the chart. In TI mode, a tap on the
 * spinner opens a popup that lists the available states. handleOnClickEvent tells a listener which
 * state is active and which available state follows it, wrapping to the first.
 */
package com.dorravio.android.talrotia.chart.view.chart

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.chart.popup.TiSelectionPopup
import app.chart.style2.ChartUtil
import app.indicator.state.IndicatorState2
import app.binding.LayoutBsSmallLayerTiChartBinding
import chart.ui.TiChartView
import app.chart.statemapper.StateMapper.mapState
import com.dorravio.android.talrotia.chart.view.chart.BSSmallLayerChartBase.SpinnerMode
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class BSSmallLayerTiChart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : BSSmallLayerChartBase<TiChartView>(context, attrs, defStyleAttr) {

    interface OnActiveItemChangedListener {
        fun onActiveItemChanged(currentItem: IndicatorState2?, nextItem: IndicatorState2?)
    }

    /**
     * Declared before the init block, so the binding exists when setUpSpinnerMode touches
     * spinnerText.
     */
    val binding = LayoutBsSmallLayerTiChartBinding.inflate(LayoutInflater.from(context), this@BSSmallLayerTiChart, true)

    init {
        setUpSpinnerMode(SpinnerMode.TI)
    }

    override fun onCreateChartView(): TiChartView {
        @Suppress("UNCHECKED_CAST")
        val layerChartView = TiChartView(context).apply {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // The container is emptied first so it holds only the newly created chart.
        binding.layerChartContainer.removeAllViews()
        binding.layerChartContainer.addView(layerChartView)

        return layerChartView
    }

    fun handleOnClickEvent(listener: OnActiveItemChangedListener?) {
        val activeState = selectedStates.firstOrNull { it.isActive }
        // The match is by class, not identity; with no active state or no class match this is -1,
        // so the next index becomes 0.
        var activeIndex = availableStates.indexOfFirst { activeState != null && it::class.java == activeState::class.java }
        // Next available state after the active one, wrapping around to the first
        activeIndex = (activeIndex + 1).let {
            if (availableStates.size > it) it
            else 0
        }

        val nextState = availableStates.getOrNull(activeIndex)

        listener?.onActiveItemChanged(activeState, nextState)
    }

    override fun controlSpinnerText(isShow: Boolean) {
        // GONE collapses the spinner's space, and measureConfig then drops the padding to 0.
        binding.spinnerText.visibility = if (isShow) View.VISIBLE else View.GONE

        measureConfig()
    }

    override fun postSetSelectedState(selectedState: IndicatorState2?) {
        // Text is only set in TI mode; a null selected state passes null text.
        if (selectedSpinnerMode == SpinnerMode.TI) {
            val textRes = selectedState?.let { it.mapState().getTitleString(context) }

            binding.spinnerText.setText(textRes)
        }
    }

    override fun setStyle(isLightStyle: Boolean) {
        super.setStyle(isLightStyle)

        binding.root.setBackgroundColor(if (isLightStyle) Color.rgb(255, 255, 255) else Color.rgb(16, 19, 24))
        binding.spinnerText.setStyle(isLightStyle)
    }

    /**
     * Each call launches its own coroutine, and visibility is read when that coroutine runs:
     * visible gives 56 and 14 through ChartUtil.toDP plus 5 each, hidden gives 0 for both.
     */
    override fun measureConfig() {
        MainScope().launch {
            val leftPadding = async { if (binding.spinnerText.visibility == View.VISIBLE) ChartUtil.toDP(56f, context) + 5f else 0f }
            val topPadding = async { if (binding.spinnerText.visibility == View.VISIBLE) ChartUtil.toDP(14f, context) + 5f else 0f }

            getLayerChart().setChartLayoutConfig(createChartLayoutConfig(leftPadding.await(), topPadding.await()))
        }
    }

    override fun setUpSpinnerMode(spinnerMode: SpinnerMode) {
        super.setUpSpinnerMode(spinnerMode)

        binding.spinnerText.apply {
            // Only TI mode gets a click handler; any other mode replaces it with null.
            setOnClickListener(
                if (selectedSpinnerMode == SpinnerMode.TI) OnClickListener { view ->
                    val selectedState = selectedStates.firstOrNull { it.isActive }

                    TiSelectionPopup(context, isLightStyle, if (binding.spinnerText.visibility == View.VISIBLE) ChartUtil.toDP(56f, context) else 0, selectedState, availableStates, tiItemClickedListener).show(binding.spinnerText)

                    measureConfig()
                }
                else null
            )
        }
    }
}
