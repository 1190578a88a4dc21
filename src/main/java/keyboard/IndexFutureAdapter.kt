/*
 * Shows a fixed list of DraviNixStruct items in a RecyclerView, one row per item with text and a
 * tick mark. The selection is held as a code string: setSelectedCode stores it and redraws every
 * row, and binding shows the tick only where the item's code equals it. A click on a row passes
 * that row's item to the optional listener.
 */
package keyboard

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorravio.android.talrotia.R
import dravinix.DraviNixStruct

class IndexFutureAdapter(
    private val dataList: List<DraviNixStruct>,
    private val listener: OnItemClickListener?
) : RecyclerView.Adapter<IndexFutureAdapter.IndexFutureViewHolder>() {

    /**
     * Null means no row is ticked, and if several items share the selected code, all of them are
     * ticked.
     */
    private var selectedCode: String? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedCode(selectedCode: String?) {
        this.selectedCode = selectedCode
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexFutureViewHolder {
        return IndexFutureViewHolder(parent)
    }

    override fun onBindViewHolder(holder: IndexFutureViewHolder, position: Int) {
        // An out-of-range position binds nothing, so the holder keeps whatever it showed before.
        // The row text comes from the item's name, while selection is matched on its code.
        dataList.getOrNull(position)?.let { item ->
            holder.setData(code = item.name, isSelected = item.code == selectedCode)
            // A fresh click listener is set on each bind, so a recycled row reports the item it
            // currently shows.
            holder.setOnClickListener(View.OnClickListener {
                listener?.onItemClicked(item)
            })
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(item: DraviNixStruct)
    }

    class IndexFutureViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.com_talrotia_chart_keyouard_index_future_item, parent, false)
    ) {
        private val textView: TextView = itemView.findViewById(R.id.text_view)
        private val tickView: ImageView = itemView.findViewById(R.id.tick)

        fun setData(code: String?, isSelected: Boolean) {
            textView.text = code
            tickView.visibility = if (isSelected) View.VISIBLE else View.GONE
        }

        fun setOnClickListener(onClickListener: View.OnClickListener?) {
            itemView.setOnClickListener(onClickListener)
        }
    }
}
