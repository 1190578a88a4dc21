/*
 * Backs a RecyclerView list in which one row at a time is marked selected. Subclasses pick the
 * starting row from the model's default key. A click on a row moves the selection, rebinds the old
 * and new rows and passes the clicked index to the listener.
 */
package app.ui.spinner

import androidx.recyclerview.widget.RecyclerView

abstract class SpinnerAdapter<T, VH : SpinnerViewHolder<T>>(
    private val dataModel: DataModel<T>
) : RecyclerView.Adapter<VH>() {

    abstract fun getSelectedIndex(dataList: List<T>, defaultSelectedKey: String?): Int

    private var selectedIndex = getSelectedIndex(dataModel.dataList, dataModel.defaultSelectedKey)

    private var listener: OnItemClickListener? = null

    private fun selectItem(position: Int) {
        // Both the old and the new row are rebound so the highlight moves; the listener runs only
        // after the index has changed.
        notifyItemChanged(selectedIndex)
        selectedIndex = position
        notifyItemChanged(selectedIndex)
        listener?.onItemClicked(position)
    }

    override fun getItemCount(): Int = dataModel.dataList.size

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(itemView: VH, position: Int) {
        // getOrNull hands the holder null for a position outside the list.
        itemView.setData(dataModel.dataList.getOrNull(position), position == selectedIndex)
        itemView.setOnClickListener {
            selectItem(position)
        }
    }

    fun interface OnItemClickListener {
        fun onItemClicked(index: Int)
    }
}
