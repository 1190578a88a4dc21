/*
 * Inflates the trade portfolio layout and presents it as one view. Five setters each hand a
 * ListAdapter and item-click listener to the matching menu in the binding. Three buttons (back,
 * phone service and online service) report clicks through MoreViewActionListener.
 */
package app.trade.popup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListAdapter
import app.binding.TradePortfolioBinding

class TradePortfolioView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = TradePortfolioBinding.inflate(LayoutInflater.from(context), this, true)

    interface MoreViewActionListener {
        fun onBackPressed()

        fun onOnlineServiceClicked()

        fun onPhoneServiceClicked()
    }

    /**
     * Read at click time, so it can be set or swapped after construction. While it is null, the
     * three buttons do nothing.
     */
    var moreViewActionListener: MoreViewActionListener? = null

    init {
        // Method references fit because each handler takes the clicked View, which the handlers
        // then ignore.
        binding.btnBack.setOnClickListener(::handleBackClick)
        binding.btnPhoneService.setOnClickListener(::handlePhoneServiceClick)
        binding.btnOnlineService.setOnClickListener(::handleOnlineServiceClick)
    }

    private fun handlePhoneServiceClick(view: View) {
        moreViewActionListener?.onPhoneServiceClicked()
    }

    private fun handleBackClick(view: View) {
        moreViewActionListener?.onBackPressed()
    }

    private fun handleOnlineServiceClick(view: View) {
        moreViewActionListener?.onOnlineServiceClicked()
    }

    /**
     * Each setter forwards to one menu only, so the five menus are independent and can be filled
     * in any order.
     */
    fun setAccountAdapter(adapter: ListAdapter, listener: AdapterView.OnItemClickListener) {
        binding.accountMenu.setAdapter(adapter, listener)
    }

    fun setTradeAdapter(adapter: ListAdapter, listener: AdapterView.OnItemClickListener) {
        binding.tradeMenu.setAdapter(adapter, listener)
    }

    fun setChargeAdapter(adapter: ListAdapter, listener: AdapterView.OnItemClickListener) {
        binding.chargeMenu.setAdapter(adapter, listener)
    }

    fun setCashAdapter(adapter: ListAdapter, listener: AdapterView.OnItemClickListener) {
        binding.cashMenu.setAdapter(adapter, listener)
    }

    fun setStockAdapter(adapter: ListAdapter, listener: AdapterView.OnItemClickListener) {
        binding.stockMenu.setAdapter(adapter, listener)
    }
}
