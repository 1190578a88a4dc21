/*
 * Row holder for the spinner list; subclasses render an item and whether it is selected.
 */
package app.ui.spinner

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SpinnerViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun setData(data: T?, isSelected: Boolean)

    fun setOnClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }
}
