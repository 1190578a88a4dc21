/*
 * Keeps a replaceable list of menu items for a RecyclerView. Each row shows the item's text, and a
 * tap on the row passes that item to the callback given by the owner. setData swaps in a new list
 * and redraws every row. Each bind sets the row's click listener again, so a recycled row always
 * reports the item now at its position.
 */
package app.menu

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.BsTvListItemBinding
import app.menudata.BsTvMenuItemData

class MenuAdapter(
    private val onItemClicked: (BsTvMenuItemData) -> Unit,
) :
    RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {
    private val items = mutableListOf<BsTvMenuItemData>()

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(dataList: List<BsTvMenuItemData>) {
        items.clear()
        // Copies the entries into this adapter's own list, so later changes to the caller's list
        // do not affect the rows.
        items.addAll(dataList)
        // Refreshes every row, because the whole list has been replaced.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = BsTvListItemBinding.inflate(inflater, parent, false)
        return MenuViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        // A position outside the list leaves the holder as it was.
        items.getOrNull(position)?.let {
            holder.setText(it.text)
            holder.setOnClickListener { onItemClicked(it) }
        }
    }

    class MenuViewHolder(val binding: BsTvListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun setOnClickListener(onClickListener: () -> Unit) {
            binding.root.setOnClickListener { onClickListener() }
        }

        fun setText(text: String?) {
            binding.textView.text = text
        }
    }
}
