/*
 * Hosts a scrollable summary list and a buy/sell bar, and passes list events out to one optional
 * host listener. The binding and the single adapter are built at construction, and every public
 * method works through them. Row taps, touch-downs and load-more requests are sent through safe
 * calls, so they are dropped while no listener is set. The setters push rows, the previous close,
 * footer state and buy/sell values into the adapter or views.
 */
package com.talrotia.library.mq.quote.cnapp

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import com.dorravio.android.talrotia.R
import com.talrotia.library.components.PullToRefreshLayout
import com.talrotia.library.components.TransTextView
import model.BuySellBarStruct
import model.SummaryItem
import databinding.QuoteChartRightPanelBinding
import adapter.QuoteChartRightPanelAdapter

@SuppressLint("ClickableViewAccessibility")
class QuoteChartRightPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated straight into this FrameLayout. It is declared before init because Kotlin runs
     * property initializers in order, and init reads both binding and adapter.
     */
    private val binding: QuoteChartRightPanelBinding = QuoteChartRightPanelBinding.inflate(LayoutInflater.from(context), this, true)
    private val adapter: QuoteChartRightPanelAdapter = QuoteChartRightPanelAdapter(context, 10)
    /**
     * Stays null until the host assigns one.
     */
    private var actionListener: QuoteChartRightPanelActionListener? = null

    /**
     * The host implements this to receive the tapped row position, the start of each touch on the
     * list, and requests to load more rows.
     */
    interface QuoteChartRightPanelActionListener {

        fun onItemClickListener(position: Int)

        fun onListTouched()

        fun onLoadingMoreListener()
    }

    /**
     * Assigning null stops all callbacks without touching the list.
     */
    var quoteChartRightPanelActionListener: QuoteChartRightPanelActionListener?
        get() = actionListener
        set(value) {
            actionListener = value
        }


    init {

        // The AdapterView position is forwarded unchanged.
        binding.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            actionListener?.onItemClickListener(position)
        }
        binding.listView.setAdapter(adapter)
        binding.listView.setOnLoadingMoreListener {
            actionListener?.onLoadingMoreListener()
        }
        binding.listView.initFooterView(
            12,
            context.getString(R.string.com_talrotia_more_detail)
        )
        binding.listView.setFocusable(false)

        // The callback fires only on ACTION_DOWN, so a drag or fling reports once, not on every
        // move.
        binding.listView.setOnTouchListener { _, event ->

            if (event.action == MotionEvent.ACTION_DOWN) {
                actionListener?.onListTouched()
            }

            // false: continue to propagate the touch event with this activity
            // true: don't act the touch event with this activity
            false
        }
    }

    /**
     * The footer is always hidden. Rows are emptied only when clearData is true, so false keeps
     * the current rows visible.
     */
    fun clearSummaryData(clearData: Boolean) {
        binding.listView.setFooterViewVisibility(false)
        if (clearData) {
            adapter.setList(emptyList())
        }
    }

    /**
     * Replaces the adapter's whole list rather than appending to it.
     */
    fun setData(dataList: List<SummaryItem>) {
        adapter.setList(dataList)
    }

    fun setFooterViewVisibility(isVisible: Boolean) {
        binding.listView.setFooterViewVisibility(isVisible)
    }

    fun setLoadingView(isLoading: Boolean) {
        binding.listView.setLoadingView(isLoading)
    }

    fun setPreviousClose(previousClose: Double) {
        adapter.setPrvClose(previousClose)
    }

    fun setSwipe(view: PullToRefreshLayout?) {
        binding.listView.setSwipe(view)
    }

    /**
     * GONE also frees the bar's layout space, unlike INVISIBLE.
     */
    fun showUpDownBar(isShow: Boolean) {
        binding.updownLy.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * A null struct is ignored, so the bar keeps whatever values it showed before.
     */
    fun updateBuySellBarStruct(buySellBarStruct: BuySellBarStruct?) {
        if (buySellBarStruct != null) {
            // The four text views are passed as a positional array: buy quantity, buy, sell, sell
            // quantity. The layout container goes last.
            QuoteUtils.updateBuySellBarStruct(
                arrayOf<TransTextView>(
                    binding.buyQuantityTextView,
                    binding.buyTextView,
                    binding.sellTextView,
                    binding.sellQuantityTextView
                ),
                buySellBarStruct,
                binding.updownLy
            )
        }
    }
}
