/*
 * Hosts a TradePortfolioView in a full-screen, translucent dialog with no title bar. The init
 * block sets the content view, turns window insets into margins on it, and stretches the window to
 * match its parent. After that, the public setters only pass adapters, item-click listeners and
 * the action listener through to the view.
 */
package app.trade.popup

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListAdapter
import androidx.core.graphics.Insets
import com.dorravio.android.talrotia.util.setInsetForView

class TradePopupDialog(context: Context) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

    /**
     * Created in a property initializer, so it already exists when the init block hands it to
     * setContentView.
     */
    private val content = TradePortfolioView(context)

    init {
        setContentView(content)
        applyContentInsets()
        fillWindow()
    }

    private fun applyContentInsets() {
        // setInsetForView is given a lambda that edits the view's margin layout params with the
        // supplied Insets.
        content.setInsetForView { applyInsetMargins(it) }
    }

    /**
     * Copies every inset side into the matching margin; for example, a top inset of 48px becomes a
     * 48px top margin.
     */
    private fun ViewGroup.MarginLayoutParams.applyInsetMargins(insets: Insets) {
        topMargin = insets.top
        leftMargin = insets.left
        bottomMargin = insets.bottom
        rightMargin = insets.right
    }

    private fun fillWindow() {
        // Any exception from reading or writing the window attributes is swallowed, and the dialog
        // keeps its default size.
        runCatching {
            window?.run {
                // The attributes are read, changed and then assigned back; the assignment is what
                // applies the new size to the window.
                val params = attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.MATCH_PARENT
                attributes = params
            }
        }
    }

    fun setAccountAdapter(adapter: ListAdapter, listener: AdapterView.OnItemClickListener) {
        content.setAccountAdapter(adapter, listener)
    }

    fun setTradeAdapter(adapter: ListAdapter, listener: AdapterView.OnItemClickListener) {
        content.setTradeAdapter(adapter, listener)
    }

    fun setChargeAdapter(adapter: ListAdapter, listener: AdapterView.OnItemClickListener) {
        content.setChargeAdapter(adapter, listener)
    }

    fun setCashAdapter(adapter: ListAdapter, listener: AdapterView.OnItemClickListener) {
        content.setCashAdapter(adapter, listener)
    }

    fun setStockAdapter(adapter: ListAdapter, listener: AdapterView.OnItemClickListener) {
        content.setStockAdapter(adapter, listener)
    }

    fun setTradePortfolioMoreViewActionListener(moreViewActionListener: TradePortfolioView.MoreViewActionListener?) {
        content.moreViewActionListener = moreViewActionListener
    }

}
