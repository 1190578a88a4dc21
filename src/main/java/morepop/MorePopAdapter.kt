/*
 * RecyclerView adapter that shows MorePopListItem menu rows, each with a title, an optional icon
 * and an optional trailing arrow. setDataList replaces the held items. onBindViewHolder looks up
 * the item at a position and fills an ItemViewHolder from it. A tap on a row hands the bound item
 * back through the onItemClick lambda given at construction.
 */
package morepop

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.MenuListItemBinding
import app.core.AppFacade
import com.dorravio.android.talrotia.setting.more.MorePopListItem

class MorePopAdapter(
    private val context: Context,
    private val onItemClick: (MorePopListItem) -> Unit,
) : RecyclerView.Adapter<MorePopAdapter.ItemViewHolder>() {

    private val items: ArrayList<MorePopListItem> = arrayListOf()

    private fun invokeItemClick(item: MorePopListItem) {
        onItemClick.invoke(item)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Only swaps the backing list; no adapter notify call is made here.
     */
    fun setDataList(dataList: List<MorePopListItem>) {
        items.clear()
        items.addAll(dataList)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // getOrNull turns an out-of-range position into no binding at all, so the holder keeps
        // whatever it showed before.
        items.getOrNull(position)?.also {
            holder.setTitle(context.getString(it.stringRes))
            // A null drawableRes, or one equal to -1, gives a null drawable. For example, -1 fails
            // takeIf, null is passed on, and the icon view is hidden.
            holder.setImageDrawable(
                it.drawableRes
                    ?.takeIf { it.toInt() != -1 }
                    ?.toInt()
                    ?.let { drawableRes ->
                        ContextCompat.getDrawable(
                            context,
                            drawableRes
                        )
                    }
            )
            holder.setShowMoreIcon(if (it != MorePopListItem.EDDA || AppFacade.isLoginOn().not()) it.isShowMoreIcon else false)// EDDA 且已登录，则不显示右箭头
            // The lambda captures the bound item, so a recycled holder reports the item it was
            // last bound to.
            holder.setOnClickListener {
                invokeItemClick(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            MenuListItemBinding
                .inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
        )
    }

    class ItemViewHolder(private val binding: MenuListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private fun invokeClick(onClick: () -> Unit, view: View) {
            onClick.invoke()
        }

        fun setImageDrawable(drawable: Drawable?) {
            // Hiding the view on null keeps a recycled row from showing an icon from its earlier
            // binding.
            binding.icItem.isVisible = drawable != null
            binding.icItem.setImageDrawable(drawable)
        }

        fun setOnClickListener(onClick: () -> Unit) {
            binding.root.setOnClickListener { view -> invokeClick(onClick, view) }
        }

        fun setShowMoreIcon(isShowMoreIcon: Boolean) {
            binding.icMore.isVisible = isShowMoreIcon
        }

        /**
         * The title is parsed as legacy HTML, so markup in the string resource shows as styled
         * text; a null title becomes empty text.
         */
        fun setTitle(title: String?) {
            binding.tvTitle.text =
                HtmlCompat.fromHtml("${title.orEmpty()}", HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

    }

}
