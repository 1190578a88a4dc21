/*
 * Lists StockStruct entries as rows showing the stock code, formatted by StringUtil.formatCode
 * with width 5, and the stock name. Row clicks are forwarded to an optional listener. The adapter
 * keeps its own Vector. setStockList clears it, adds every element of the given list and redraws
 * all rows, so later changes to the passed list do not show until it is set again.
 */
package app.ui.list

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

class StockListAdapter(private val listener: OnStockClickListener?) :
    RecyclerView.Adapter<StockListAdapter.StockViewHolder>() {
    interface OnStockClickListener {
        fun onStockItemClicked(stockStruct: StockStruct?)
    }

    private val stocks = Vector<StockStruct>()
    /**
     * Null when the list is empty, otherwise the stock shown in the top row.
     */
    val firstItem: StockStruct?
        get() = if (stocks.size > 0) stocks[0] else null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StockViewHolder {
        return StockViewHolder(parent)
    }

    override fun onBindViewHolder(holder: StockViewHolder, position: Int) {
        // Out-of-range positions leave the holder unbound rather than throwing.
        val stock: StockStruct? = stocks.getOrNull(position)
        stock?.let {
            holder.setData(StringUtil.formatCode(stock.code, 5), stock.name)
            holder.setOnClickListener { v: View -> dispatchStockClick(stock, v) }
        }
    }

    override fun getItemCount(): Int {
        return stocks.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setStockList(stockList: Vector<StockStruct>) {
        stocks.clear()
        stocks.addAll(stockList)
        // The whole list may have been replaced, so every row is redrawn.
        notifyDataSetChanged()
    }

    /**
     * The view argument is unused, and clicks are dropped when no listener was given.
     */
    private fun dispatchStockClick(stockInfo: StockStruct, v: View) {
        listener?.onStockItemClicked(stockInfo)
    }

    class StockViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.com_talrotia_chart_keyboard_ac_list_item, parent, false)
    ) {

        private val codeView: TextView = itemView.findViewById(R.id.keypad_code)

        private val nameView: TextView = itemView.findViewById(R.id.keypad_name)

        fun setData(code: String, name: String) {
            codeView.text = code
            nameView.text = name
        }

        fun setOnClickListener(onClickListener: View.OnClickListener) {
            itemView.setOnClickListener(onClickListener)
        }

    }
}
