/*
 * Binds MenuItem2 rows to views built from MenuListItemBinding. setDataList replaces the items.
 * onBindViewHolder fills the title, the optional icon and the arrow, and wires each row's click to
 * the callback.
 */
package menu

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.MenuListItemBinding

/**
 * Rows of MoreItemFragment; a tap reports the row position and its item.
 */
class MenuAdapter(
    private val context: Context,
    private val onItemClick: (Int, MenuItem2) -> Unit,
) : RecyclerView.Adapter<MenuAdapter.ItemViewHolder>() {

    private val items = arrayListOf<MenuItem2>()

    /**
     * This does not notify the RecyclerView, so the caller must trigger a refresh.
     */
    fun setDataList(dataList: List<MenuItem2>) {
        items.clear()
        items.addAll(dataList)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(MenuListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // A position past the end returns early and leaves the holder's previous content in place.
        val item = items.getOrNull(position) ?: return
        with(holder.binding) {
            tvTitle.text = item.title
            val icon = item.drawableRes?.let { ContextCompat.getDrawable(context, it) }
            // The icon is hidden when there is no resource or getDrawable returns null.
            icItem.isVisible = icon != null
            icItem.setImageDrawable(icon)
            icMore.isVisible = item.isShowMoreIcon
            // The position is read at click time, so it reflects moves since binding; it is -1 if
            // the row has been removed.
            root.setOnClickListener { onItemClick(holder.bindingAdapterPosition, item) }
        }
    }

    class ItemViewHolder(val binding: MenuListItemBinding) : RecyclerView.ViewHolder(binding.root)
}
