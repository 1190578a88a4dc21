/*
 * Shows a full-width popup holding a four-column grid of quote menu entries, each an icon with a
 * label. setData replaces the grid's items; tapping one passes its QuotePopupMenuItemType to the
 * caller's listener and then closes the popup. showAtLocation dims the current activity's window
 * to 0.4 alpha and dismiss restores it to 1, so only showing through showAtLocation produces the
 * dimming.
 */
package app.quote.popupmenu

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.QuotePopupMenuBinding
import app.binding.QuotePopupMenuItemBinding
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.quote.parts.popup_menu.QuotePopupMenuItemType
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.android.util.CommonUtils
import kotlin.math.roundToInt

/**
 * 弹窗 菜单
 */
class QuotePopupMenu(
    private val context: Context,
    private val listener: OnItemTypeClickListener
) :
    PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    private val binding = QuotePopupMenuBinding.inflate(LayoutInflater.from(context))
    /**
     * Wraps the caller's listener so each tap first delivers the item type and then dismisses the
     * popup.
     */
    private val adapter = ItemAdapter(context, OnItemTypeClickListener {
        listener.onItemTypeClick(it)
        dismiss()
    })

    init {
        // Outside touches and focus let the popup close on a tap outside it or on back; the
        // background drawable set next is what PopupWindow relies on for that on older Android
        // releases.
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable())
        contentView = binding.root
        binding.root.run {
            // Four columns, laid out in vertical rows.
            layoutManager = GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false)
            adapter = this@QuotePopupMenu.adapter
            // Converts 8 dp to pixels for this screen, e.g. 8 × 3.0 = 24 px at a density of 3.0.
            addItemDecoration(
                SpacingDecoration(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        context.resources.displayMetrics
                    )
                )
            )
        }
    }

    override fun dismiss() {
        // Alpha is restored before the window closes; outside touches also end up here, so the
        // dimming is undone however the popup is dismissed.
        setWindowAlpha(1f)
        super.dismiss()
    }

    /**
     * 设置数据
     */
    fun setData(dataList: List<QuotePopupMenuItemType>) {
        adapter.setData(dataList)
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        setWindowAlpha(0.4f)
        super.showAtLocation(parent, gravity, x, y)
    }

    private fun setWindowAlpha(f: Float) {
        // When no current activity or window is available, nothing happens, so both dimming and
        // restoring are skipped.
        CommonUtils.currentActivity?.window?.let { window ->
            val attributes = CommonUtils.currentActivity?.window?.attributes
            attributes?.alpha = f
            window.attributes = attributes
        }
    }

    /**
     * [QuotePopupMenuItemType] item 点击事件监听
     */
    fun interface OnItemTypeClickListener {
        fun onItemTypeClick(itemType: QuotePopupMenuItemType)
    }

    /**
     * 间隔
     */
    private class SpacingDecoration(private val spacing: Float) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Only vertical offsets are set, and each cell adds both top and bottom, so at 24 px
            // spacing neighbouring rows are 48 px apart; horizontal spacing comes from column
            // widths alone.
            outRect.top = spacing.roundToInt()
            outRect.bottom = spacing.roundToInt()
        }
    }

    /**
     * Adapter
     */
    private class ItemAdapter(
        private val context: Context,
        private val listener: OnItemTypeClickListener
    ) :
        RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

        /**
         * Stays white unless the current activity's theme supplies the text colour attribute read
         * below.
         */
        private var itemTextColor = Color.WHITE

        private val items = ArrayList<QuotePopupMenuItemType>()

        init {
            CommonUtils.currentActivity?.let {
                // Reads the attribute from the current activity's theme, falling back to white
                // when it is absent, and recycles the TypedArray afterwards.
                it.obtainStyledAttributes(intArrayOf(R.attr.com_talrotia_quote_bottom_pop_txt)).apply {
                    if (this != null) {
                        itemTextColor = getColor(0, Color.WHITE)
                        recycle()
                    }
                }
            }
        }

        private fun getItemAt(position: Int): QuotePopupMenuItemType? {
            return items.getOrNull(position)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(
                QuotePopupMenuItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            getItemAt(position)?.run {
                holder.setText(stringRes)
                // The icon is chosen by the dark-theme setting at bind time, so cells bound
                // earlier keep their icon until they are rebound.
                holder.setImageResource(getDrawableRes(SettingHelper.isDarkTheme()))
                holder.setTextColor(itemTextColor)
                // The closure captures this item type, so each cell reports the item it was last
                // bound to.
                holder.setOnClickListener { listener.onItemTypeClick(this) }
            }
        }

        /**
         * 更新数据
         */
        fun setData(dataList: List<QuotePopupMenuItemType>) {
            items.run {
                // Copies the caller's list, so later changes to that list reach the grid only
                // through another setData call.
                clear()
                addAll(dataList)
            }
            // Full refresh: every visible cell is rebound.
            notifyDataSetChanged()
        }

        class ItemViewHolder(private val binding: QuotePopupMenuItemBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun setText(@StringRes textResId: Int) {
                binding.textView.setText(textResId)
            }

            fun setTextColor(color: Int) {
                binding.textView.setTextColor(color)
            }

            fun setImageResource(resId: Int) {
                binding.imageView.setImageResource(resId)
            }

            fun setOnClickListener(callback: () -> Unit) {
                binding.root.setOnClickListener { callback.invoke() }
            }
        }
    }
}
