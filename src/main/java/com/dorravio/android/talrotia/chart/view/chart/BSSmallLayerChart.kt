/*
 * A small chart panel that hosts one LayerChartView and a spinner text. A click on that text opens
 * either an indicator selection popup or a trade period popup, depending on the spinner mode.
 * Changing the mode swaps the click handler, refreshes the label and reapplies the layout config.
 * Showing or hiding the label also reapplies the config. The constructor starts in TI mode.
 */
package com.dorravio.android.talrotia.chart.view.chart

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.chart.style2.ChartUtil
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView
import com.talrotia.library.android.mq.chart.USTradePeriod
import app.binding.LayoutBsSmallLayerChartBinding
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.chart.popup.TiSelectionPopup
import app.chart.popup.TradePeriodPopup
import app.chart.statemapper.StateMapper.mapState
import app.indicator.state.IndicatorState2

class BSSmallLayerChart : BSSmallLayerChartBase<LayerChartView> {

    private val binding: LayoutBsSmallLayerChartBinding

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        binding = LayoutBsSmallLayerChartBinding.inflate(LayoutInflater.from(context), this, true)
        // This must follow inflation, since mode setup attaches a listener to the spinner text.
        this.setUpSpinnerMode(SpinnerMode.TI)
    }

    override fun controlSpinnerText(isShow:Boolean){
        binding.spinnerText.visibility = if(isShow) View.VISIBLE else View.GONE
        measureConfig()
    }
    override fun measureConfig() {
        // The config is applied in a coroutine launched on a new MainScope each call, so it runs
        // after the current call returns.
        MainScope().launch {
            getLayerChart().setChartLayoutConfig(createChartLayoutConfig(0f, 0f))
        }
    }
    override fun postSetSelectedState(selectedState: IndicatorState2?) {
        // The label follows the selected state only in TI mode; in trade-period mode it keeps the
        // period text.
        if(selectedSpinnerMode== SpinnerMode.TI){
            setSpinnerText(selectedState?.mapState()?.getTitleString(context))
        }
    }

    fun setSpinnerText(title:String?){
        binding.spinnerText.setText(title)
    }

    override fun setStyle(isLightStyle: Boolean) {
        super.setStyle(isLightStyle)
        // Light style uses a white background and dark style a near-black one.
        binding.root.setBackgroundColor(if (isLightStyle) Color.rgb(255, 255, 255) else Color.rgb(16, 19, 24))
        binding.spinnerText.setStyle(isLightStyle)
    }

    override fun setUpSpinnerMode(spinnerMode: SpinnerMode) {
        super.setUpSpinnerMode(spinnerMode)
        // Any other mode clears the click listener by passing null.
        binding.spinnerText.setOnClickListener(when(selectedSpinnerMode){
            SpinnerMode.TI-> OnClickListener {
                // The popup is offset by ChartUtil.toDP(56f) only while the label is visible,
                // otherwise by 0.
                val spinnerLeftMargin = if (binding.spinnerText.visibility== View.VISIBLE) { ChartUtil.toDP(56f, context) } else 0
                // The first active selected state is passed as the current choice, or null when
                // none is active.
                val activeState = selectedStates.firstOrNull { it.isActive }
                TiSelectionPopup(context, isLightStyle, spinnerLeftMargin, activeState, availableStates, tiItemClickedListener).show(binding.spinnerText)
            }
            SpinnerMode.TRADE_PERIOD-> OnClickListener {
                val spinnerLeftMargin = if (binding.spinnerText.visibility== View.VISIBLE) { ChartUtil.toDP(56f, context) } else 0
                TradePeriodPopup(context, isLightStyle, spinnerLeftMargin, tradePeriod, tradePeriodItemClickedListener).show(binding.spinnerText)
            }
            else-> null
        })
        measureConfig()
        when(selectedSpinnerMode){
            // The label shows the first active state in TI mode or the current trade period in
            // trade-period mode; other modes leave it unchanged.
            SpinnerMode.TI-> setSpinnerText(selectedStates.firstOrNull { it.isActive }?.mapState()?.getTitleString(context))
            SpinnerMode.TRADE_PERIOD-> setSpinnerText(tradePeriod.getString(context))
            else->{}
        }
    }

    override fun onCreateChartView(): LayerChartView {
        return LayerChartView(context).also {
            it.setLayerType(LAYER_TYPE_SOFTWARE, null)
            it.refreshChartData(true, true)
            // Each call makes a new view and replaces whatever chart the container held.
            binding.layerChartContainer.removeAllViews()
            binding.layerChartContainer.addView(it)
        }
    }

    /**
     * Read when the trade period popup opens and when the mode is set; assigning it alone does not
     * update the label.
     */
    var tradePeriod: USTradePeriod = USTradePeriod.CORE
    var tradePeriodItemClickedListener: TradePeriodPopup.TradePeriodChangeListener? = null
}
