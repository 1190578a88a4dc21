/*
 * Shows stocks in a RecyclerView, each row with a formatted code and a name, and reports row
 * clicks to an optional listener. setStockList clears the adapter's own Vector, copies the given
 * items into it and redraws all rows, so later changes to the passed vector are not seen until the
 * next call. getFirstItem returns the first stock, or null when the list is empty.
 */
package keyboard

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.StringUtil
import app.futures.data.StockStruct
import java.util.Vector

class StockListAdapter(
    private val listener: OnStockItemClickListener?
) : RecyclerView.Adapter<StockListAdapter.StockViewHolder>() {

    /**
     * Owned by the adapter and replaced as a whole on each setStockList call.
     */
    private val stocks = Vector<StockStruct>()

    @SuppressLint("NotifyDataSetChanged")
    fun setStockList(stockList: Vector<StockStruct>) {
        this.stocks.clear()
        this.stocks.addAll(stockList)
        notifyDataSetChanged()
    }

    fun getFirstItem(): StockStruct? = stocks.firstOrNull()

    override fun getItemCount(): Int = stocks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockViewHolder {
        return StockViewHolder(parent)
    }

    override fun onBindViewHolder(holder: StockViewHolder, position: Int) {
        // The code is passed through StringUtil.formatCode with 5 before display, and the name is
        // shown unchanged. A position outside the list binds nothing.
        stocks.getOrNull(position)?.let { item ->
            holder.setData(code = StringUtil.formatCode(item.code, 5), name = item.name)
            // The listener is set again on each bind, so a recycled row reports the stock it now
            // shows.
            holder.setOnClickListener(View.OnClickListener {
                listener?.onStockItemClicked(item)
            })
        }
    }

    interface OnStockItemClickListener {
        fun onStockItemClicked(item: StockStruct)
    }

    class StockViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.com_talrotia_chart_keyboard_ac_list_item, parent, false)
    ) {
        private val nameView: TextView = itemView.findViewById(R.id.keypad_name)
        private val codeView: TextView = itemView.findViewById(R.id.keypad_code)

        fun setData(code: String?, name: String?) {
            codeView.text = code
            nameView.text = name
        }

        fun setOnClickListener(onClickListener: View.OnClickListener) {
            itemView.setOnClickListener(onClickListener)
        }
    }
}
