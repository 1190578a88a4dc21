/*
 * Shows a list of "more" menu entries in a RecyclerView. setDataList fills the private items list,
 * and onCreateViewHolder inflates one MenuListItemBinding row per holder. onBindViewHolder maps
 * each MorePopListItem to a title, an optional icon, an optional trailing "more" icon and a click
 * handler. Clicks go back to the caller through the onItemClick lambda given at construction.
 */
package app.more.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.MenuListItemBinding
import com.dorravio.android.talrotia.setting.more.MorePopListItem
import app.core.AppFacade

class MorePopAdapter(
    private val context: Context,
    private val onItemClick: (item: MorePopListItem) -> Unit,
) : RecyclerView.Adapter<MorePopAdapter.MorePopViewHolder>() {

    /**
     * Owned by the adapter: setDataList copies the entries in, so adding to or removing from the
     * caller's list afterwards does not change what is shown here.
     */
    private val items = mutableListOf<MorePopListItem>()

    fun setDataList(dataList: List<MorePopListItem>) {
        items.clear()
        items.addAll(dataList)
    }

    private fun dispatchItemClick(item: MorePopListItem) {
        onItemClick(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MorePopViewHolder {
        val binding = MenuListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MorePopViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MorePopViewHolder, position: Int) {
        // getOrNull leaves the holder untouched for a position past the end instead of throwing.
        items.getOrNull(position)?.also { item ->
            holder.setTitle(context.getString(item.stringRes))
            // A null or -1 drawableRes gives a null drawable, which setImageDrawable turns into a
            // hidden icon view rather than an empty slot.
            holder.setImageDrawable(item.drawableRes?.takeIf { it != -1 }?.let {
                ContextCompat.getDrawable(
                    context,
                    it
                )
            })
            // The EDDA entry never shows the more icon once logged in
            holder.setShowMoreIcon(
                if (item != MorePopListItem.EDDA || !AppFacade.isLoginOn()) {
                    item.isShowMoreIcon
                } else {
                    false
                }
            )
            holder.setOnClickListener { dispatchItemClick(item) }
        }
    }

    class MorePopViewHolder(private val binding: MenuListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun setImageDrawable(drawable: Drawable?) {
            binding.icItem.isVisible = drawable != null
            binding.icItem.setImageDrawable(drawable)
        }

        fun setTitle(title: String?) {
            // A null title becomes "", and the text is parsed as HTML so markup inside the string
            // resource shows as styled text.
            binding.tvTitle.setText(HtmlCompat.fromHtml(title.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY))
        }

        fun setShowMoreIcon(show: Boolean) {
            binding.icMore.isVisible = show
        }

        fun setOnClickListener(action: () -> Unit) {
            binding.root.setOnClickListener { action() }
        }

    }
}
