/*
 * Shows a dropdown list of strings under an anchor view, each row with a delete button. The popup
 * builds its own TopicAdapter and relays both row callbacks to the listener it was given, closing
 * itself after a selection but staying open after a delete. Callers fill it through setData, which
 * sorts the items, then call show with an anchor that has already been measured, since the popup
 * takes its width from it.
 */
package app.login

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.binding.SavedUsernameSpinnerItemBinding
import app.binding.TopicPopupBinding
import app.decoration.ItemDividerDecoration

internal class TopicActionPopup(context: Context, itemActionListener: TopicAdapter.ItemActionListener?) : PopupWindow(context) {

    private val binding = TopicPopupBinding.inflate(LayoutInflater.from(context))

    init {
        setBackgroundDrawable(ColorDrawable())
        isFocusable = true
        isOutsideTouchable = false
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = binding.root
        binding.recyclerView.addItemDecoration(ItemDividerDecoration(context))
        // The wrapper listener is what lets a selection call dismiss on the popup; selection still
        // closes the popup even when itemActionListener is null.
        binding.recyclerView.adapter = TopicAdapter(object : TopicAdapter.ItemActionListener {
            override fun onItemDeleteClicked(item: DataWrapper) {
                // Nothing is removed from the list here; the caller must call setData again to
                // drop the row.
                itemActionListener?.onItemDeleteClicked(item)
            }

            // Selecting an item also closes the popup
            override fun onItemSelected(item: DataWrapper) {
                itemActionListener?.onItemSelected(item)
                dismiss()
            }

        })
    }

    /**
     * The as? cast gives null if the adapter is not a TopicAdapter, and the call is then skipped.
     */
    fun setData(dataList: List<DataWrapper>) {
        (binding.recyclerView.adapter as? TopicAdapter)?.setData(dataList)
    }

    fun show(anchor: View) {
        // measuredWidth is 0 until the anchor has been through a layout pass, so the popup must be
        // shown after that.
        width = anchor.measuredWidth
        showAsDropDown(anchor)
    }

    class TopicAdapter(private val itemActionListener: ItemActionListener?) : RecyclerView.Adapter<TopicViewHolder>() {
        private val items = arrayListOf<DataWrapper>()

        override fun getItemCount() = items.size

        @SuppressLint("NotifyDataSetChanged")
        fun setData(dataList: List<DataWrapper>) {
            // The items are copied into the adapter's own list, so later changes to the caller's
            // list do not reach it.
            items.clear()
            // String order is by character code, so it is case-sensitive: "b", "A", "a" becomes
            // "A", "a", "b"; duplicates are kept.
            items.addAll(dataList.sortedBy { it.value })
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
            // An out-of-range position leaves the holder with whatever it showed before.
            val item = items.getOrNull(position) ?: return
            holder.setTitle(item.value)
            // The listeners are rebound on every bind, so a recycled holder reports the item now
            // at its position, not an earlier one.
            holder.setOnDeleteButtonClickedListener {itemActionListener?.onItemDeleteClicked(item)}
            holder.setOnClickListener {itemActionListener?.onItemSelected(item)}
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
            val binding = SavedUsernameSpinnerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TopicViewHolder(binding)
        }

        interface ItemActionListener {
            fun onItemDeleteClicked(item: DataWrapper)
            fun onItemSelected(item: DataWrapper)
        }

        class TopicViewHolder(val binding: SavedUsernameSpinnerItemBinding) : RecyclerView.ViewHolder(binding.root) {
            fun setOnClickListener(onClickListener: View.OnClickListener) {
                itemView.setOnClickListener(onClickListener)
            }

            fun setOnDeleteButtonClickedListener(onClickListener: View.OnClickListener) {
                binding.deleteButton.setOnClickListener(onClickListener)
            }

            fun setTitle(title: String) {
                binding.title.text = title
            }
        }
    }

    /**
     * As an inline value class it is usually just the String at runtime, while its type keeps
     * topic items apart from plain strings.
     */
    @JvmInline
    value class DataWrapper(val value: String)
}
