/*
 * Shows KeyValue menu entries in a RecyclerView, one row per entry displaying its text. setData
 * replaces the whole list and redraws every row. Each bound row's click hands its KeyValue to the
 * callback given to the constructor.
 */
package app.tv.menu

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemBsTvListBinding
import app.common.keyvalue.KeyValue

class MenuAdapter(private val onItemClicked: (KeyValue) -> Unit) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    private val items = ArrayList<KeyValue>()

    override fun getItemCount(): Int = items.size

    @SuppressLint("NotifyDataSetChanged")
    fun setData(dataList: List<KeyValue>) {
        this.items.clear()
        this.items.addAll(dataList)
        // Redraws every row because the new list may differ from the old one in size and order. No
        // diffing is done.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        // If position falls outside the list, binding is skipped rather than throwing, and the row
        // keeps whatever text and listener it already had.
        items.getOrNull(position)?.let { menuItem ->
            holder.setText(menuItem.text)
            holder.setOnClickListener {
                onItemClicked(menuItem)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemBsTvListBinding.inflate(inflater, parent, false)
        return MenuViewHolder(binding)
    }


    /**
     * Wraps one inflated row. The adapter sets its text and click action on each bind.
     */
    class MenuViewHolder(private val binding: ItemBsTvListBinding) : RecyclerView.ViewHolder(binding.root) {

        fun setOnClickListener(onClickListener: () -> Unit) {
            binding.root.setOnClickListener {
                onClickListener()
            }
        }

        fun setText(text: String?) {
            binding.textView.text = text
        }
    }
}
