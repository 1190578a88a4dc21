/*
 * Shows the US trade period buttons, pre-selects the one for the given USTradePeriod and reports
 * the picked period to the listener. Init inflates the layout and makes visible the buttons listed
 * in USTradePeriod.availableValues. It then wires each button to onClick and marks the initial
 * choice through refreshSelectedView. A click reports the period, moves the highlight and closes
 * the popup.
 */
package app.chart.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.binding.ChartTradePeriodMenuBinding
import com.dorravio.android.talrotia.chart.view.menu.ChartMenuItemView
import com.talrotia.library.android.mq.chart.USTradePeriod

/**
 * A small popup for selecting chart's trade period for US market.
 */
class TradePeriodMenu(
    context: Context,
    tradePeriod: USTradePeriod?,
    private val tradePeriodListener: OnTradePeriodChangedListener?
) : SelectableMenuPopup(context), View.OnClickListener {
    interface OnTradePeriodChangedListener {
        fun onTradePeriodChanged(newPeriod: USTradePeriod)
    }

    private val binding: ChartTradePeriodMenuBinding

    init {
        // inflate views
        binding = ChartTradePeriodMenuBinding.inflate(LayoutInflater.from(context), null, false)
        contentView = binding.root
        // show the available trade periods
        for (value in USTradePeriod.availableValues) {
            // The when is used as an expression, so it must name every period; adding a period
            // means adding a branch here, in the selection code and in onClick.
            when (value) {
                USTradePeriod.ALL -> binding.btnAll
                USTradePeriod.PRE_MARKET -> binding.btnPre
                USTradePeriod.CORE -> binding.btnCore
                USTradePeriod.POST_MARKET -> binding.btnPost
            }.visibility = View.VISIBLE
        }
        // add click listeners
        for (view in getViews()) {
            view?.setOnClickListener(this)
        }
        // determine which view should be selected
        val defaultSelectedView = when (tradePeriod) {
            USTradePeriod.ALL -> binding.btnAll
            USTradePeriod.CORE -> binding.btnCore
            USTradePeriod.PRE_MARKET -> binding.btnPre
            USTradePeriod.POST_MARKET -> binding.btnPost
            null -> null
        }
        refreshSelectedView(defaultSelectedView)
    }

    /**
     * All four buttons are listed, including any not made visible above.
     */
    override fun getViews(): List<ChartMenuItemView?> {
        return listOf(
            binding.btnAll,
            binding.btnPre,
            binding.btnCore,
            binding.btnPost
        )
    }

    /**
     * A view that is none of the buttons sends no callback but still clears the highlight, because
     * it is not found in getViews, and then dismisses.
     */
    override fun onClick(v: View?) {
        when (v) {
            binding.btnAll -> {
                tradePeriodListener?.onTradePeriodChanged(USTradePeriod.ALL)
            }
            binding.btnPre -> {
                tradePeriodListener?.onTradePeriodChanged(USTradePeriod.PRE_MARKET)
            }
            binding.btnCore -> {
                tradePeriodListener?.onTradePeriodChanged(USTradePeriod.CORE)
            }
            binding.btnPost -> {
                tradePeriodListener?.onTradePeriodChanged(USTradePeriod.POST_MARKET)
            }
        }
        refreshSelectedView(v as? ChartMenuItemView)
        dismiss()
    }
}
