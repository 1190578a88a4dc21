/*
 * Shows a fixed list of DraviNixInfo entries, given at construction, and never changes that list.
 * Each row shows the entry's name, plus a tick that is visible only when the entry's code equals
 * selectedCode. Calling setSelectedCode redraws every row so the tick moves to the new match. A
 * row click is forwarded to the optional listener.
 */
package app.ui.list

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.futures.DraviNixInfo

import com.dorravio.android.talrotia.R

class DraviNixAdapter(
    private val items: List<DraviNixInfo>,
    private val listener: OnItemClickListener?
) : RecyclerView.Adapter<DraviNixAdapter.DraviNixViewHolder>() {

    interface OnItemClickListener {
        fun onItemClicked(item: DraviNixInfo?)
    }

    /**
     * Exposed as a plain Java field, so assigning it directly does not refresh the rows the way
     * setSelectedCode does.
     */
    @JvmField
    var selectedCode: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraviNixViewHolder {
        return DraviNixViewHolder(parent)
    }

    override fun onBindViewHolder(holder: DraviNixViewHolder, position: Int) {
        // getOrNull leaves the holder unbound for an out-of-range position instead of throwing.
        val item = items.getOrNull(position)
        item?.let {
            holder.setData(item.name, item.code == selectedCode)
            holder.setOnClickListener { v: View -> dispatchItemClick(item, v) }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedCode(selectedCode: String?) {
        this.selectedCode = selectedCode
        notifyDataSetChanged()
    }

    /**
     * The clicked view is ignored, and with no listener the click does nothing.
     */
    private fun dispatchItemClick(item: DraviNixInfo?, v: View) {
        listener?.onItemClicked(item)
    }

    class DraviNixViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.com_talrotia_chart_keyouard_index_future_item, parent, false)
    ) {
        private val codeView: TextView = itemView.findViewById(R.id.text_view)
        private val tickView: ImageView = itemView.findViewById(R.id.tick)
        fun setOnClickListener(onClickListener: View.OnClickListener) {
            itemView.setOnClickListener(onClickListener)
        }

        fun setData(code: String, isSelected: Boolean) {
            codeView.text = code
            // GONE rather than INVISIBLE, so a hidden tick takes no space in the row.
            tickView.visibility = if (isSelected) View.VISIBLE else View.GONE
        }
    }

}
