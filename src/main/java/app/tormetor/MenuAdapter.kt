/*
 * Turns a list of menu entries into expandable list rows. getView fills an ExpandableListItemView
 * with the entry's title, icon and more-icon flag. For an entry with sub items, it rebuilds the
 * nested rows with dividers between them and sets a click listener that toggles the sub list and
 * calls notifyDataSetChanged. Each nested SubIconItemView, when clicked, passes a title and
 * actType to StockViewHelper.startCommonActWithTitle. The sealed MenuItem and SubItem types each
 * carry either a String or an Int title.
 */
package app.tormetor

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import app.tormetor.transfer.ExpandableListItemView
import app.tormetor.transfer.SubIconItemView
import com.talrotia.library.android.util.StockViewHelper

class MenuAdapter(
    private val context: Context,
    private val wrappers: List<MenuItem<*>>,
    private val dividerColor: Int
) : BaseAdapter() {

    companion object {
        private fun launchStringSubItemAction(item: SubItem<*>, view: View) {
            // The cast throws if the subtype differs, so this is only reached from the matching
            // branch in createItemView.
            item as SubItem.StringDataSubWrapper
            // A null landingTitle falls back to title: with landingTitle null and title "Help",
            // "Help" is passed on.
            val commonActTitle = item.landingTitle ?: item.title
            StockViewHelper.startCommonActWithTitle(commonActTitle, item.actType)
        }

        private fun launchResSubItemAction(item: SubItem<*>, view: View) {
            item as SubItem.StringResDataSubWrapper
            val commonActTitle = item.landingTitle ?: item.title
            StockViewHelper.startCommonActWithTitle(commonActTitle, item.actType)
        }

        /**
         * Toggling changes the row's content, so the adapter is notified and the list lays its
         * rows out again.
         */
        private fun toggleSubListAndRefresh(listItemView: ExpandableListItemView, adapter: MenuAdapter, view: View) {
            listItemView.toggleSubListItem()
            adapter.notifyDataSetChanged()
        }
    }

    // 1dp converted to pixels
    private val dividerHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        1f,
        context.resources.displayMetrics
    ).toInt()

    /**
     * A new view is made on every call because one view can only sit in one parent. The height is
     * 1dp in pixels, truncated by toInt: density 2.0 gives 2px, but density 0.75 gives 0px.
     */
    private fun createDivider(context: Context, color: Int): View {
        return View(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dividerHeight
            )
            setBackgroundColor(color)
        }
    }

    private fun createItemView(context: Context, item: SubItem<*>): View {
        return SubIconItemView(context).also {
            it.setImageResource(item.drawableRes)

            when(item) {
                is SubItem.StringDataSubWrapper -> {
                    it.setTitle(item.title)
                    it.setOnClickListener { view -> launchStringSubItemAction(item, view) }
                }
                is SubItem.StringResDataSubWrapper -> {
                    it.setTitle(item.title)
                    it.setOnClickListener { view -> launchResSubItemAction(item, view) }
                }
            }
        }
    }

    /**
     * getCount, getItem and getItemId all index the same wrappers list.
     */
    override fun getCount(): Int {
        return wrappers.size
    }

    override fun getItem(position: Int): MenuItem<*>? {
        // An out-of-range position yields null rather than throwing.
        return wrappers.getOrNull(position)
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so it shifts whenever the list changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused only if it is an ExpandableListItemView; any other view is
        // replaced.
        val listItemView = convertView as? ExpandableListItemView ?: ExpandableListItemView(context)

        // On a null item the view is returned as given, without new data.
        getItem(position)?.let  { wrapper ->
            when(wrapper) {
                is MenuItem.StringDataWrapper -> listItemView.setTitle(wrapper.title)
                is MenuItem.StringResDataWrapper -> listItemView.setTitle(wrapper.title)
            }

            listItemView.setImageResource(wrapper.drawableRes)
            listItemView.setShowMoreIcon(wrapper.isShowMoreIcon)

            val listSubWrapper = wrapper.subListItem
            // The listener and clickable flag are reset because a recycled view may still carry
            // the previous row's listener.
            if (listSubWrapper == null || listSubWrapper.isEmpty()) {
                listItemView.clearSubListItem()
                listItemView.setOnClickListener(null)
                listItemView.isClickable = false
            } else {
                // Tapping the row expands or collapses its sub items
                listItemView.setOnClickListener { view ->
                    toggleSubListAndRefresh(listItemView, this, view)
                }

                // Sub rows are cleared first so reuse doesn't stack items. n sub items add 2n+1
                // children (divider, then item plus divider each), so 3 items give 7.
                with(listItemView) {
                    clearSubListItem()
                    addSubListItem(createDivider(this@MenuAdapter.context, dividerColor))
                    listSubWrapper.forEach { item ->
                        addSubListItem(createItemView(this@MenuAdapter.context, item))
                        addSubListItem(createDivider(this@MenuAdapter.context, dividerColor))
                    }
                }
            }
        }

        return listItemView
    }

    sealed interface MenuItem<DATA> {
        val drawableRes: Int?
        val isShowMoreIcon: Boolean
        val subListItem: List<SubItem<*>>?

        data class StringDataWrapper(
            val title: String,
            override val drawableRes: Int?,
            override val isShowMoreIcon: Boolean,
            override val subListItem: List<SubItem<*>>?
        ) : MenuItem<String>

        data class StringResDataWrapper(
            val title: Int,
            override val drawableRes: Int?,
            override val isShowMoreIcon: Boolean,
            override val subListItem: List<SubItem<*>>?
        ) : MenuItem<Int>
    }

    sealed interface SubItem<DATA> {
        val drawableRes: Int?

        data class StringDataSubWrapper(
            val title: String,
            override val drawableRes: Int?,
            val landingTitle: String? = null,
            val actType: Int
        ) : SubItem<String>

        data class StringResDataSubWrapper(
            val title: Int,
            override val drawableRes: Int?,
            val landingTitle: Int? = null,
            val actType: Int
        ) : SubItem<Int>
    }
}
