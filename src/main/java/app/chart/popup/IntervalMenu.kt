/*
 * Builds a popup of six intraday interval buttons, pre-selects the one matching the incoming
 * interval, and turns a click into an interval code for the listener. The constructor inflates the
 * layout and works out the market flags from currentCode. It then wires every button to onClick
 * and marks the initial choice through the base class's refreshSelectedView. A click reports the
 * code, moves the highlight and dismisses the popup.
 */
package app.chart.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.binding.ChartIntervalMenuBinding
import com.dorravio.android.talrotia.chart.view.menu.ChartMenuItemView
import app.chart2.ChartDataUtils

/**
 * A small popup for selecting chart's interval for intraday mode.
 */
class IntervalMenu(
    context: Context,
    interval: String,
    currentCode: String,
    private val intervalListener: OnIntervalChangedListener?
) : SelectableMenuPopup(context), View.OnClickListener {
    interface OnIntervalChangedListener {
        fun onIntervalChanged(newInterval: String)
    }

    private val binding: ChartIntervalMenuBinding
    private var isUSStockIndex = false
    private var isAShareStockIndex = false

    init {
        // inflate views
        binding = ChartIntervalMenuBinding.inflate(LayoutInflater.from(context), null, false)
        contentView = binding.root
        // the 3 min option is hidden for US stock indices
        isUSStockIndex = ChartDataUtils.isUSStockIndex(currentCode)
        if (!isUSStockIndex) {
            // Only checked for non-US codes, so the two flags are never both true and the US
            // suffix always takes precedence.
            isAShareStockIndex = ChartDataUtils.isAShareStockIndex(currentCode)
        } else {
            binding.btnMin3.visibility = View.GONE
        }
        // add click listeners
        for (view in getViews()) {
            view?.setOnClickListener(this)
        }
        // determine which view should be selected
        val defaultSelectedView = when {
            ChartDataUtils.is1Min(interval) -> binding.btnMin1
            ChartDataUtils.is3Min(interval) -> binding.btnMin3
            ChartDataUtils.is5Min(interval) -> binding.btnMin5
            ChartDataUtils.is15Min(interval) -> binding.btnMin15
            ChartDataUtils.is30Min(interval) -> binding.btnMin30
            ChartDataUtils.is60Min(interval) -> binding.btnMin60
            else -> null
        }
        refreshSelectedView(defaultSelectedView)
    }

    /**
     * btnMin3 stays in this list even when it is hidden for US indices, so refreshSelectedView
     * still scans it.
     */
    override fun getViews(): List<ChartMenuItemView?> {
        return listOf(
            binding.btnMin1,
            binding.btnMin3,
            binding.btnMin5,
            binding.btnMin15,
            binding.btnMin30,
            binding.btnMin60
        )
    }

    override fun onClick(v: View?) {
        // determine the interval of the clicked item
        val intervalString = when (v) {
            // The US suffix wins over A-share. For example, btnMin15 gives "I15US", "I15A" or
            // plain "I15".
            binding.btnMin1 -> if (isUSStockIndex) "I1US" else if (isAShareStockIndex) "I1A" else "I1"
            binding.btnMin3 -> if (isUSStockIndex) "I3US" else if (isAShareStockIndex) "I3A" else "I3"
            binding.btnMin5 -> if (isUSStockIndex) "I5US" else if (isAShareStockIndex) "I5A" else "I5"
            binding.btnMin15 -> if (isUSStockIndex) "I15US" else if (isAShareStockIndex) "I15A" else "I15"
            binding.btnMin30 -> if (isUSStockIndex) "I30US" else if (isAShareStockIndex) "I30A" else "I30"
            // Any view other than these six buttons falls through to the plain "I5" code, with no
            // market suffix.
            binding.btnMin60 -> if (isUSStockIndex) "I60US" else if (isAShareStockIndex) "I60A" else "I60"
            else -> "I5"
        }
        // notify listener
        intervalListener?.onIntervalChanged(intervalString)
        // The listener hears first, then the highlight moves; a view that is not a
        // ChartMenuItemView becomes null here, which clears the selection.
        refreshSelectedView(v as? ChartMenuItemView)
        dismiss()
    }
}
