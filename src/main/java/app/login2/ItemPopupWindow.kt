/*
 * Shows a drop-down list of saved username strings under an anchor view and reports picks and
 * delete taps to an optional listener. The RecyclerView gets an ItemAdapter whose listener is
 * wrapped, so picking a row also dismisses the popup while a delete tap leaves it open. Callers
 * pass DataWrapper items to setData, which the adapter sorts, and then call show with the anchor.
 */
package app.login2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.decoration.DrawableItemDecoration
import app.binding.LoginSavedUsernameItemBinding
import app.binding.LoginSavedUsernamePopupBinding

internal class ItemPopupWindow(
    context: Context,
    listener: ItemAdapter.ItemActionListener?,
) : PopupWindow(context) {
    private val binding = LoginSavedUsernamePopupBinding.inflate(LayoutInflater.from(context))

    init {
        // A ColorDrawable built with no color is transparent, so only the inflated layout is
        // visible.
        setBackgroundDrawable(ColorDrawable())
        isFocusable = true
        isOutsideTouchable = false
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        contentView = binding.root

        binding.recyclerView.apply {
            addItemDecoration(DrawableItemDecoration(context))
            val itemAdapter = ItemAdapter(
                listener = itemActionListenerForwarder(listener)
            )
            adapter = itemAdapter
        }
    }

    /**
     * Nothing happens unless the list's adapter is an ItemAdapter; init installs one, so calls
     * after construction reach it.
     */
    fun setData(dataList: List<DataWrapper>) {
        val adapter = binding.recyclerView.adapter
        if (adapter is ItemAdapter) {
            adapter.setData(dataList)
        }
    }

    // Passes item actions on to the caller and closes the popup once an item is picked.
    private fun itemActionListenerForwarder(
        itemActionListener: ItemAdapter.ItemActionListener?,
    ): ItemAdapter.ItemActionListener {
        return object : ItemAdapter.ItemActionListener {
            override fun onItemDeleteClicked(item: DataWrapper) {
                itemActionListener?.onItemDeleteClicked(item)
            }

            override fun onItemSelected(item: DataWrapper) {
                itemActionListener?.onItemSelected(item)
                dismiss()
            }
        }
    }

    /**
     * The width comes from anchor.measuredWidth, which stays 0 until the anchor has been measured,
     * so call this after layout.
     */
    fun show(anchor: View) {
        width = anchor.measuredWidth
        super.showAsDropDown(anchor)
    }

    class ItemAdapter(
        private val listener: ItemActionListener?,
    ) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
        private val items = mutableListOf<DataWrapper>()
        override fun getItemCount(): Int = items.size

        /**
         * The whole list is replaced with a sorted copy, so the caller's list keeps its own order;
         * notifyDataSetChanged then redraws every row.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun setData(dataList: List<DataWrapper>) {
            items.clear()
            items.addAll(dataList.sortedWith(ItemComparator()))
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // A position outside the list leaves the holder unchanged instead of throwing.
            val item = items.getOrNull(position) ?: return
            val value = item.value
            holder.apply {
                setTitle(value)
                // Listeners are set again on every bind, so a recycled holder reports the item it
                // now shows.
                setOnDeleteButtonClickedListener { view ->
                    listener?.onItemDeleteClicked(item)
                }
                setOnClickListener { view ->
                    listener?.onItemSelected(item)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding =
                LoginSavedUsernameItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemViewHolder(binding)
        }

        class ItemViewHolder(
            private val binding: LoginSavedUsernameItemBinding,
        ) : RecyclerView.ViewHolder(binding.root) {
            fun setOnDeleteButtonClickedListener(onClickListener: View.OnClickListener) {
                binding.btnDelete.setOnClickListener(onClickListener)
            }

            fun setOnClickListener(onClickListener: View.OnClickListener) {
                itemView.setOnClickListener(onClickListener)
            }

            fun setTitle(title: String) {
                binding.tvTitle.text = title
            }
        }

        interface ItemActionListener {
            fun onItemDeleteClicked(item: DataWrapper)
            fun onItemSelected(item: DataWrapper)
        }
    }

    private class ItemComparator : Comparator<DataWrapper> {
        override fun compare(a: DataWrapper, b: DataWrapper): Int {
            // This is plain case-sensitive String ordering: "Zoe" sorts before "adam" because
            // uppercase letters come before lowercase ones.
            return compareValues(a.value, b.value)
        }
    }

    /**
     * Holds one username; the adapter shows value as the row title and sorts on it.
     */
    @JvmInline
    value class DataWrapper(
        val value: String
    )
}
