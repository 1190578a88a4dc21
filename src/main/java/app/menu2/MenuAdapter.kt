/*
 * Feeds a list widget with one expandable row per menu entry, each showing a title, an icon and an
 * optional more icon, plus a collapsible sub list of icon-title rows when the entry has any.
 * getView reuses or creates an ExpandableListItemView, fills it from getItem, and rebuilds its sub
 * list from scratch on every bind. Tapping a row that has sub rows toggles it and calls
 * notifyDataSetChanged. Tapping a sub row calls StockViewHelper.startCommonActWithTitle. Both row
 * and menu data come in String and Int title variants.
 */
package app.menu2

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import app.tormetor.transfer.ExpandableListItemView
import app.tormetor.transfer.IconTitleView
import app.menu2.MenuAdapter.MenuItem2.IntMenuItem
import app.menu2.MenuAdapter.MenuItem2.StringMenuItem
import app.menu2.MenuAdapter.RowData.IntRowData
import app.menu2.MenuAdapter.RowData.StringRowData
import com.talrotia.library.android.util.StockViewHelper

class MenuAdapter(val context: Context, wrappers: List<MenuItem2<*>>, @ColorInt val dividerColor: Int) : BaseAdapter() {

    // 1dp, truncated to whole pixels
    private val dividerHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1F,
            context.resources.displayMetrics
    ).toInt()

    val items = wrappers

    /**
     * Each call builds a new View, because a view can only be added to one parent. With density
     * 2.75, dividerHeight is 2.75 truncated to 2px.
     */
    private fun createDivider(context: Context, dividerColor: Int): View {
        return View(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dividerHeight
            )

            setBackgroundColor(dividerColor)
        }
    }

    private fun createItemView(context: Context, data: RowData<*>) : View {
        val itemView =
                IconTitleView(context).apply {
                    setImageResource(data.drawableRes)
                }

        // The two branches do the same work, but title is a String in one and an Int in the other,
        // so each branch picks its own setTitle overload.
        when (data) {
            is StringRowData -> {
                itemView.setTitle(data.title)
                itemView.setOnClickListener {
                    // Falls back to the row title when landingTitle is null, so StringRowData("A",
                    // null, null, 3) launches with "A" and 3.
                    StockViewHelper.startCommonActWithTitle(
                            data.landingTitle ?: data.title,
                            data.actType
                    )
                }
            }
            is IntRowData -> {
                itemView.setTitle(data.title)
                itemView.setOnClickListener {
                    StockViewHelper.startCommonActWithTitle(
                            data.landingTitle ?: data.title,
                            data.actType
                    )
                }
            }
        }

        return itemView
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Ids are just positions, so they shift whenever items before a row change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view of any other type is dropped and a new one is built.
        val listItemView = convertView as? ExpandableListItemView ?: ExpandableListItemView(context)

        // getItem returns null for an out-of-range position, and the view then comes back
        // unfilled.
        getItem(position)?.let { item ->
            when (item) {
                is StringMenuItem -> listItemView.setTitle(item.title)
                is IntMenuItem -> listItemView.setTitle(item.title)
            }

            listItemView.setImageResource(item.drawableRes)
            listItemView.setShowMoreIcon(item.isShowMoreIcon)

            val subListItem = item.subListItem
            // A recycled view may still hold the previous row's sub rows and listener, so both are
            // cleared and clicks are turned off.
            if (subListItem == null || subListItem.isEmpty()) {
                listItemView.clearSubListItem()
                listItemView.setOnClickListener(null)
                listItemView.isClickable = false
                // This return is inside an inline let, so it leaves getView itself.
                return listItemView
            }

            listItemView.setOnClickListener {
                listItemView.toggleSubListItem()
                // Makes the list bind and lay out its rows again after the toggle.
                notifyDataSetChanged()
            }

            // Clearing first stops a recycled view from piling up children. Two sub rows give
            // divider, row, divider, row, divider: five children.
            listItemView.clearSubListItem()
            listItemView.addSubListItem(createDivider(context, dividerColor))

            item.subListItem?.forEach {
                listItemView.addSubListItem(createItemView(context, it))
                listItemView.addSubListItem(createDivider(context, dividerColor))
            }
        }

        return listItemView
    }

    override fun getItem(position: Int): MenuItem2<*>? {
        return items.getOrNull(position)
    }

    sealed interface RowData<DATA>{
        val drawableRes: Int?

        data class StringRowData(
                val title: String,
                override val drawableRes: Int?,
                val landingTitle: String? = null,
                val actType: Int
        ) : RowData<String>

        data class IntRowData(
                val title: Int,
                override val drawableRes: Int?,
                val landingTitle: Int? = null,
                val actType: Int
        ) : RowData<Int>
    }

    sealed interface MenuItem2<DATA>{
        val drawableRes: Int?
        val isShowMoreIcon: Boolean
        val subListItem: List<RowData<*>>?

        data class StringMenuItem(
            val title: String,
            override val drawableRes: Int?,
            override val isShowMoreIcon: Boolean,
            override val subListItem: List<RowData<*>>?
        ) : MenuItem2<String>

        /**
         * Unlike StringMenuItem, its fields can be changed in place. getView reads them on each
         * bind, so changes appear after notifyDataSetChanged.
         */
        data class IntMenuItem(
            var title: Int,
            override var drawableRes: Int?,
            override var isShowMoreIcon: Boolean,
            override var subListItem: List<RowData<*>>?
        ) : MenuItem2<Int>
    }
}
