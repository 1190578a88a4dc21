/*
 * Hosts a SelectionView in a translucent, title-less dialog stretched to fill the screen. Each
 * adapter setter and the listener setter forward straight to the matching member of that view, so
 * callers configure the grids and buttons through the dialog.
 */
package app.menu2

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListAdapter

/**
 * 弹窗
 */
class SelectionDialog(context: Context) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
    private val selectionView = SelectionView(context)

    init {
        // The content view is set first, then the window is widened to full size.
        setContentView(selectionView)
        applyFullScreen()
    }

    private fun applyFullScreen() {
        // Any exception while resizing the window is swallowed, leaving the dialog at its default
        // size instead of failing construction.
        runCatching {
            window?.run {
                // The window's layout params are changed and then assigned back, which is what
                // applies the new width and height.
                val params = attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.MATCH_PARENT
                attributes = params
            }
        }
    }

    fun setAccountAdapter(adapter: ListAdapter, onItemClickListener: AdapterView.OnItemClickListener) {
        selectionView.setAccountAdapter(adapter, onItemClickListener)
    }

    fun setCashAdapter(adapter: ListAdapter, onItemClickListener: AdapterView.OnItemClickListener) {
        selectionView.setCashAdapter(adapter, onItemClickListener)
    }

    fun setChargeAdapter(adapter: ListAdapter, onItemClickListener: AdapterView.OnItemClickListener) {
        selectionView.setChargeAdapter(adapter, onItemClickListener)
    }

    fun setStockAdapter(adapter: ListAdapter, onItemClickListener: AdapterView.OnItemClickListener) {
        selectionView.setStockAdapter(adapter, onItemClickListener)
    }

    fun setTradeAdapter(adapter: ListAdapter, onItemClickListener: AdapterView.OnItemClickListener) {
        selectionView.setTradeAdapter(adapter, onItemClickListener)
    }

    fun setTradePortfolioMoreViewActionListener(listener: SelectionView.MoreViewListener?) {
        selectionView.moreViewActionListener = listener
    }
}
