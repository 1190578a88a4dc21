/*
 * Builds a menu section from a fixed set of item types. initView inflates a single row of the
 * first five default types into a five-column grid and adds it to the layout it is given. Tapping
 * the more button opens a full-screen translucent dialog with a larger grid, whose item list
 * depends on ConfigurationUtils.isHkQuoteTypeSs(). Both grids share one click listener that sends
 * the tapped type to openMarketItem, which launches a screen through StockViewHelper. The open
 * dialog is kept in moreDialog so that it can be replaced or closed later, and the more button
 * only works after initView has attached its listener.
 */
package com.dorravio.android.talrotia.screen.market.parts.menu

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.HkMarketMenuBinding
import app.core.StatusBarUtil
import app.market.base.BaseQuoteSection
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.android.util.StockViewHelper
import kotlin.math.roundToInt

class MarketHkMenuPart : BaseQuoteSection() {

    private var moreDialog: Dialog? = null
    /**
     * A single listener instance is passed to the row adapter and to every dialog adapter, so taps
     * in both grids reach openMarketItem through the same function reference.
     */
    private val itemTypeClickListener: MenuItemAdapter.OnItemTypeClickListener = MenuItemAdapter.OnItemTypeClickListener(::openMarketItem)

    private fun onMoreButtonClick(v: View) {
        showMoreDialog()
    }

    private fun openMarketItem(itemType: MarketHkMenuItemType) {
        // Only for WARRANT_CBBC, the shared chart code is set before launching so the opened
        // screen can read it from StockViewHelper; other types leave any earlier value in place.
        if (itemType == MarketHkMenuItemType.WARRANT_CBBC) {
            StockViewHelper.currentChartCode = "HSIS.HSI"
        }

        StockViewHelper.startCommonActWithTitle(itemType.landingStringRes, itemType.landing)
    }

    private fun showMoreDialog() {
        // Closes a dialog that is still showing before the reference is overwritten; without this
        // the old dialog would stay on screen with nothing left able to dismiss it.
        moreDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
        // Each call builds a new dialog bound to the current activity rather than reusing the
        // previous one.
        moreDialog = Dialog(CommonUtils.currentActivity, android.R.style.Theme_Translucent_NoTitleBar)
        val inflater = LayoutInflater.from(CommonUtils.currentActivity)
        val dialogContent = inflater.inflate(R.layout.com_talrotia_market_hk_more_pop, null)
        val closeView = dialogContent.findViewById<View>(R.id.close)
        closeView.setOnClickListener(::dismissMoreDialog)
        val recyclerView = dialogContent.findViewById<RecyclerView>(R.id.recycler_view)
        // The grid has five columns and wraps extra items onto new rows, so seven items give a row
        // of five followed by a row of two.
        recyclerView.layoutManager = GridLayoutManager(CommonUtils.currentActivity, 5, GridLayoutManager.VERTICAL, false)
        val itemTypes = if (ConfigurationUtils.isHkQuoteTypeSs()) {
            MarketHkMenuItemType.moreTypesForStreaming
        } else {
            MarketHkMenuItemType.defaultMoreTypes
        }
        recyclerView.adapter = MenuItemAdapter(CommonUtils.currentActivity, itemTypes, itemTypeClickListener)
        // Converts 4dp to pixels at the device density; for example, a density of 2.0 gives 8f.
        val spacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, CommonUtils.currentActivity.resources.displayMetrics)
        recyclerView.addItemDecoration(SpacingItemDecoration(spacingPx))
        moreDialog?.setContentView(dialogContent)
        // Sets the dialog window to match the parent in both width and height.
        moreDialog?.window?.apply {
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        moreDialog?.show()
        // The status bar colour is applied only after the dialog has been shown.
        StatusBarUtil.setDialogColor(moreDialog)
    }

    private fun dismissMoreDialog(v: View) {
        moreDialog?.dismiss()
    }

    /**
     * Public so the owning screen can close the dialog; it does nothing when no dialog was created
     * or the dialog is already hidden, and it keeps the reference.
     */
    fun dismiss() {
        moreDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    fun initView(layout: LinearLayout) {
        // requestSent is a field of the base class and is set to the result of the quote-type
        // check on every initView call.
        requestSent = ConfigurationUtils.isHkQuoteTypeSs()

        val indexMenuView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_hk_index_menu, null)
        indexMenuView.findViewById<View>(R.id.layout_more).setOnClickListener(::onMoreButtonClick)
        val recyclerView = indexMenuView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(CommonUtils.currentActivity, 5, GridLayoutManager.VERTICAL, false)
        // take(5) limits the row to at most one line of five cells; a shorter list leaves cells
        // empty.
        val itemTypes = MarketHkMenuItemType.defaultTypes.take(5)
        recyclerView.adapter = MenuItemAdapter(CommonUtils.currentActivity, itemTypes, itemTypeClickListener)
        val spacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, CommonUtils.currentActivity.resources.displayMetrics)
        recyclerView.addItemDecoration(SpacingItemDecoration(spacingPx))
        layout.addView(indexMenuView)
    }

    override fun sendRequest(what: Int, mHandler: Handler?, commandType: String?, isManualRefresh: Boolean) {
    }

    override fun removeRequest() {
    }

    private class SpacingItemDecoration(private val spacesInPx: Float) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only top and bottom offsets are set, so two adjacent rows are separated by twice the
            // value; 4.0f rounds to 4.
            outRect.top = spacesInPx.roundToInt()
            outRect.bottom = spacesInPx.roundToInt()
        }
    }

    private class MenuItemAdapter(
        private val context: Context,
        private val enabledType: List<MarketHkMenuItemType>,
        private val onItemTypeClickListener: OnItemTypeClickListener
    ) : RecyclerView.Adapter<MenuItemAdapter.ItemViewHolder>() {

        /**
         * getOrNull returns null for a position out of range, and onBindViewHolder then leaves the
         * holder unchanged instead of throwing.
         */
        private fun getItemType(position: Int): MarketHkMenuItemType? = enabledType.getOrNull(position)

        private fun onItemClick(type: MarketHkMenuItemType) {
            onItemTypeClickListener.onItemTypeClick(type)
        }

        override fun getItemCount(): Int = enabledType.size

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val type = getItemType(position) ?: return
            holder.setText(type.stringRes)
            holder.setImageResource(type.resId)
            // The lambda captures the type bound at this moment, and rebinding a recycled holder
            // replaces its listener.
            holder.setOnClickListener { onItemClick(type) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            // attachToParent is false because the RecyclerView attaches holder views itself.
            val binding = HkMarketMenuBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemViewHolder(binding)
        }

        /**
         * Declared as a fun interface so that a function reference such as ::openMarketItem
         * converts straight into a listener.
         */
        fun interface OnItemTypeClickListener {
            fun onItemTypeClick(itemType: MarketHkMenuItemType)
        }

        class ItemViewHolder(private val binding: HkMarketMenuBinding) : RecyclerView.ViewHolder(binding.root) {
            fun setText(@StringRes stringRes: Int) {
                binding.menuTitle.setText(stringRes)
            }

            fun setImageResource(@DrawableRes resId: Int) {
                binding.menuIcon.setImageResource(resId)
            }

            fun setOnClickListener(callback: () -> Unit) {
                binding.root.setOnClickListener { callback() }
            }
        }
    }
}
