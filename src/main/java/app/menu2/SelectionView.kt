/*
 * Inflates a panel of five grids (account, cash, charge, stock, trade) plus back, phone-call and
 * live-chat buttons. Each grid receives its adapter and item-click listener through its own
 * setter, while button taps are routed to whatever MoreViewListener is set at the moment of the
 * click.
 */
package app.menu2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListAdapter
import app.binding.TradeMorePopBinding

/**
 * 选项界面
 */

class SelectionView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding: TradeMorePopBinding

    /**
     * Read on every click, so it can be set or replaced after construction; while null, the three
     * buttons do nothing.
     */
    var moreViewActionListener: MoreViewListener? = null

    init {
        val inflater = LayoutInflater.from(context)
        binding = TradeMorePopBinding.inflate(inflater, this, true)
        binding.backButton.setOnClickListener { moreViewActionListener?.onBackPressed() }
        binding.phoneCallButton.setOnClickListener { moreViewActionListener?.onPhoneServiceClicked() }
        binding.liveChatButton.setOnClickListener { moreViewActionListener?.onOnlineServiceClicked() }
    }

    fun setAccountAdapter(adapter: ListAdapter, onItemClickListener: AdapterView.OnItemClickListener) {
        // Hands both the adapter and the click handler to the account grid in one call; the other
        // grid setters below follow the same pattern.
        binding.accGridView.setAdapter(adapter, onItemClickListener)
    }

    fun setCashAdapter(adapter: ListAdapter, onItemClickListener: AdapterView.OnItemClickListener) {
        binding.cashGridView.setAdapter(adapter, onItemClickListener)
    }

    fun setChargeAdapter(adapter: ListAdapter, onItemClickListener: AdapterView.OnItemClickListener) {
        binding.chargeGridView.setAdapter(adapter, onItemClickListener)
    }

    fun setStockAdapter(adapter: ListAdapter, onItemClickListener: AdapterView.OnItemClickListener) {
        binding.stockGridView.setAdapter(adapter, onItemClickListener)
    }

    fun setTradeAdapter(adapter: ListAdapter, onItemClickListener: AdapterView.OnItemClickListener) {
        binding.tradeGridView.setAdapter(adapter, onItemClickListener)
    }

    /**
     * Back maps to onBackPressed, phone call to onPhoneServiceClicked and live chat to
     * onOnlineServiceClicked.
     */
    interface MoreViewListener {
        fun onBackPressed()

        fun onOnlineServiceClicked()

        fun onPhoneServiceClicked()
    }
}
