/*
 * Shows a drop-down list of IndicatorState2 entries in a RecyclerView, with the current choice
 * drawn bold and in a stronger colour. The constructor builds the list and hands the adapter a
 * callback that forwards the picked entry to itemClickedListener and then dismisses the popup. It
 * also sets a light or dark background drawable. Each row is a one-line centred TextView whose
 * title comes from mapState().getTitleString and whose click listener is set on every bind.
 * Callers display it below an anchor with show.
 */
package app.chart.popup

import app.indicator.state.IndicatorState2

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chart.style2.ChartUtil
import app.chart.statemapper.StateMapper.mapState
import com.dorravio.android.talrotia.R
import androidx.core.content.ContextCompat

/**
 * Drop-down list of IndicatorState2 choices. The caller sets the width, and the height wraps the list.
 */
class TiSelectionPopup(
    context: Context,
    isLightStyle: Boolean,
    width: Int,
    selectedItem: IndicatorState2?,
    dataList: List<IndicatorState2>,
    itemClickedListener: OnTiClickedListener?
) : PopupWindow(context) {
    fun interface OnTiClickedListener {
        fun onTiClicked(newTi: IndicatorState2)
    }

    private val recyclerView = RecyclerView(context)

    init {
        recyclerView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The trailing lambda becomes the adapter's OnTiClickedListener through fun interface
        // conversion; with a null itemClickedListener a tap still closes the popup.
        recyclerView.adapter = TiListAdapter(
            lightStyle = isLightStyle,
            selectedItem = selectedItem,
            availableItemList = dataList
        ) { newTi ->
            itemClickedListener?.onTiClicked(newTi)
            dismiss()
        }

        contentView = recyclerView

        setBackgroundDrawable(
            ContextCompat.getDrawable(
                context,
                if (isLightStyle) R.drawable.background_chart_ti_selection_spinner_light else R.drawable.background_chart_ti_selection_spinner_dark
            )
        )
        // The width comes from the caller in pixels, since PopupWindow.setWidth takes pixels; only
        // the height follows the content.
        setWidth(width)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        // Together with focusable and the background drawable, this lets a touch outside the
        // window close the popup.
        isOutsideTouchable = true
    }

    internal class TiListAdapter(
        private val lightStyle: Boolean,
        private val selectedItem: IndicatorState2?,
        private val availableItemList: List<IndicatorState2>,
        private val itemClickListener: OnTiClickedListener
    ) : RecyclerView.Adapter<TiListAdapter.TiViewHolder>() {

        /**
         * Row views are built in code rather than inflated: full width, top and bottom margins of
         * 3f passed through ChartUtil.toDP, and 12sp text on a single line.
         */
        internal class TiViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            parent.run {
                TextView(context).also { textView ->
                    textView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                        it.topMargin = ChartUtil.toDP(3f, parent.context)
                        it.bottomMargin = ChartUtil.toDP(3f, parent.context)
                    }
                    textView.gravity = Gravity.CENTER
                    textView.setLines(1)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                }
            }
        )

        /**
         * Return the size of your dataset (invoked by the layout manager)
         */
        override fun getItemCount(): Int {
            return availableItemList.size
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: TiViewHolder, position: Int) {
            (holder.itemView as? TextView)?.let { textView ->
                availableItemList.getOrNull(position)?.let { itemData ->
                    textView.setTextColor(
                        Color.parseColor(
                            when {
                                // An entry counts as selected when its runtime class equals
                                // selectedItem's class, not by equality, so every entry of that
                                // class gets the highlight; selected rows are black on the light
                                // style, white on dark, and all others grey.
                                selectedItem != null && itemData.javaClass == selectedItem.javaClass && lightStyle -> "#000000"
                                selectedItem != null && itemData.javaClass == selectedItem.javaClass && !lightStyle -> "#FFFFFF"
                                else -> "#717171"
                            }
                        )
                    )
                    textView.setTypeface(null, if (selectedItem != null && itemData.javaClass == selectedItem.javaClass) Typeface.BOLD else Typeface.NORMAL)
                    textView.text = itemData.mapState().getTitleString(textView.context)
                    // Setting the listener on every bind replaces the one left from the row's
                    // previous item, so a recycled row reports its current entry.
                    textView.setOnClickListener {
                        itemClickListener.onTiClicked(itemData)
                    }
                }
            }
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TiViewHolder {
            return TiViewHolder(parent)
        }
    }

    /**
     * showAsDropDown places the popup below the anchor view.
     */
    fun show(anchor: View) {
        showAsDropDown(anchor)
    }
}
