/*
 * Hosts a loading list of trade queue entries and a bid and ask percentage bar. It forwards list
 * clicks, load-more requests and touch starts to one optional listener. The list is wired to its
 * adapter and callbacks once in init, and later calls only swap data, toggle footer and loading
 * state, or update the bar. When no listener is set, those events are dropped.
 */
package com.dorravio.android.talrotia.screen.quote.parts.chart

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import adapter.QuoteChartRightPanelAdapter
import app.binding.DralaNixRightPanelBinding
import app.futures.data.AuctionPercent
import app.quote.TransQueueEntry
import com.dorravio.android.talrotia.screen.quote.QuoteUtils
import com.dorravio.android.talrotia.R
import com.talrotia.library.components.PullToRefreshLayout
import com.talrotia.library.components.TransTextView

@SuppressLint("ClickableViewAccessibility")
class QuoteChartRightPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    private val binding = DralaNixRightPanelBinding.inflate(LayoutInflater.from(context), this, true)
    private val adapter = QuoteChartRightPanelAdapter(context, 10)
    var quoteChartRightPanelActionListener: QuoteChartRightPanelActionListener? = null

    init {
        binding.detailListview.setOnItemClickListener { _, _, pos: Int, _ ->
            quoteChartRightPanelActionListener?.onItemClickListener(pos)
        }
        binding.detailListview.setAdapter(adapter)
        binding.detailListview.setOnLoadingMoreListener {
            quoteChartRightPanelActionListener?.onLoadingMoreListener()
        }
        binding.detailListview.initFooterView(12, context.getString(R.string.com_talrotia_more_detail))
        binding.detailListview.setFocusable(false)
        // Only ACTION_DOWN notifies the listener, so it fires once at the start of each gesture.
        // Returning false leaves the event to the list, so scrolling and clicks keep working.
        binding.detailListview.setOnTouchListener { _, ev ->
            if (ev.action == MotionEvent.ACTION_DOWN) {
                quoteChartRightPanelActionListener?.onListTouched()
            }
            return@setOnTouchListener false
        }
    }
    /**
     * Passes the value straight to the adapter; the panel itself keeps no copy.
     */
    fun setPreviousClose(value: Double) {
        adapter.setPrvClose(value)
    }
    /**
     * Bid Ask Quote
     */
    fun updateBuySellBarStruct(buySellBarStruct: AuctionPercent?) {
        // A null struct leaves the bar as it was. Otherwise QuoteUtils fills the four text views
        // and the bar container from it.
        if (buySellBarStruct != null) {
            QuoteUtils.updateBuySellBarStruct(
                arrayOf<TransTextView>(binding.whole1, binding.whole2, binding.whole3, binding.whole4),
                buySellBarStruct,
                binding.updownLy
            )
        }
    }
    fun showUpDownBar(show: Boolean) {
        binding.updownLy.visibility = if (show) View.VISIBLE else View.GONE
    }
    fun setData(data: List<TransQueueEntry>) {
        adapter.setList(data)
    }
    fun setSwipe(view: PullToRefreshLayout?) {
        binding.detailListview.setSwipe(view)
    }
    fun setFooterViewVisibility(visible: Boolean) {
        binding.detailListview.setFooterViewVisibility(visible)
    }
    fun setLoadingView(loading: Boolean) {
        binding.detailListview.setLoadingView(loading)
    }
    /**
     * The footer is always hidden. Rows are emptied only when clearData is true, so a call with
     * false keeps the current list on screen.
     */
    fun clearSummaryData(clearData: Boolean) {
        binding.detailListview.setFooterViewVisibility(false)
        if (clearData) {
            adapter.setList(emptyList())
        }
    }

    /**
     * Callbacks the panel raises: the position of a clicked row, a load-more request from the
     * list, and the start of a touch.
     */
    interface QuoteChartRightPanelActionListener {
        fun onItemClickListener(pos: Int)
        fun onLoadingMoreListener()
        fun onListTouched()
    }
}
