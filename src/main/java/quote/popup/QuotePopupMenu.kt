/*
 * Shows a full-width popup holding a four-column grid of quote menu items; tapping an item
 * forwards its type to the listener and then closes the popup. Showing through showAtLocation dims
 * the current activity's window to 0.4 alpha, and dismissing restores it to 1. Items come only
 * from setData, which replaces the adapter's whole list. Each cell is bound with the item's label,
 * an icon chosen by the dark-theme setting, and a text color read once from the current activity's
 * theme.
 */
package quote.popup

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import viewbinding.MenuItemBinding
import viewbinding.PopupMenuBinding
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.quote.parts.popup_menu.QuotePopupMenuItemType
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.android.util.CommonUtils
import kotlin.math.roundToInt

class QuotePopupMenu(private val context: Context, private val onItemTypeClickListener: OnItemTypeClickListener) : PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    private val binding = PopupMenuBinding.inflate(LayoutInflater.from(context))
    /**
     * The adapter's click goes through handleItemClick, so the popup closes right after the
     * listener runs.
     */
    private val adapter = MenuAdapter(context) { handleItemClick(it) }

    init {
        isOutsideTouchable = true
        // Outside-touchable plus focusable lets an outside tap close the window, and that close
        // also goes through the overridden dismiss.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable())
        contentView = binding.root

        binding.root.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        binding.root.adapter = adapter
        // 8dp is converted to pixels for the screen density; at density 2 this gives 16px above
        // and below each cell.
        binding.root.addItemDecoration(SpacingItemDecoration(spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics)))
    }

    private fun handleItemClick(itemType: QuotePopupMenuItemType) {
        onItemTypeClickListener.onItemTypeClick(itemType)
        dismiss()
    }

    override fun dismiss() {
        // Alpha is restored before the superclass closes the window, so any dismissal that reaches
        // this override undims the screen.
        setWindowAlpha(1f)
        super.dismiss()
    }

    fun setData(dataList: List<QuotePopupMenuItemType>) {
        adapter.setData(dataList)
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        setWindowAlpha(0.4f)
        super.showAtLocation(parent, gravity, x, y)
    }

    // Dims or restores the current activity's window behind the popup.
    private fun setWindowAlpha(alpha: Float) {
        // Reassigning attributes, rather than only changing the copy, makes the window apply the
        // new alpha. Nothing happens when there is no current activity.
        CommonUtils.currentActivity?.window?.run { attributes = CommonUtils.currentActivity?.window?.attributes?.also { it.alpha = alpha } }
    }

    fun interface OnItemTypeClickListener {
        fun onItemTypeClick(itemType: QuotePopupMenuItemType)
    }

    private class SpacingItemDecoration(private val spacing: Float) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only the top and bottom get spacing, so neighbouring rows end up twice the spacing
            // apart.
            outRect.top = spacing.roundToInt()
            outRect.bottom = spacing.roundToInt()
        }
    }

    private class MenuAdapter(private val context: Context, private val onItemTypeClickListener: OnItemTypeClickListener) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

        private val items = ArrayList<QuotePopupMenuItemType>()

        /**
         * -1 is opaque white, and it stays the color when the activity or the theme attribute is
         * missing.
         */
        private var textColor: Int = -1

        init {
            // The color is read from the current activity's theme rather than from the passed
            // context, and recycle releases the TypedArray.
            CommonUtils.currentActivity?.obtainStyledAttributes(intArrayOf(R.attr.com_talrotia_quote_bottom_pop_txt))?.apply {
                textColor = getColor(0, -1)
                recycle()
            }
        }

        private fun handleItemClick(itemType: QuotePopupMenuItemType) = onItemTypeClickListener.onItemTypeClick(itemType)

        /**
         * An out-of-range position returns null, and then onBindViewHolder leaves the holder as it
         * was.
         */
        fun getItem(position: Int): QuotePopupMenuItemType? = items.getOrNull(position)

        override fun getItemCount(): Int = items.size

        fun setData(dataList: List<QuotePopupMenuItemType>) {
            items.clear()
            items.addAll(dataList)
            // The whole list is refreshed, so every visible cell is bound again.
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
            getItem(position)?.let { item ->
                holder.setText(item.stringRes)
                holder.setImageResource(item.getDrawableRes(SettingHelper.isDarkTheme()))
                holder.setTextColor(textColor)
                holder.setOnClickListener { handleItemClick(item) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder = MenuViewHolder(MenuItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        class MenuViewHolder(private val binding: MenuItemBinding) : RecyclerView.ViewHolder(binding.root) {

            private fun invokeCallback(callback: () -> Unit, v: View) = callback()

            fun setImageResource(resId: Int) = binding.icon.setImageResource(resId)

            // Each bind replaces the earlier listener, so a recycled holder calls back with the
            // item now bound to it.
            fun setOnClickListener(callback: () -> Unit) = binding.root.setOnClickListener { invokeCallback(callback, it) }

            fun setText(stringRes: Int) = binding.label.setText(stringRes)

            fun setTextColor(color: Int) = binding.label.setTextColor(color)
        }
    }
}
