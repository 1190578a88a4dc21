/*
 * Shows a focusable drop-down PopupWindow that lists every entry of USTradePeriod.availableValues
 * as a centred text row in a vertical RecyclerView. The adapter gets a click callback that first
 * notifies the optional TradePeriodChangeListener and then dismisses the popup, so one tap both
 * reports the choice and closes the list. The light or dark style is fixed at construction and
 * sets both the window background and the row text colours.
 */
package app.chart.popup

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
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.mq.chart.USTradePeriod
import androidx.core.content.ContextCompat

/**
 * Drop-down list of USTradePeriod.availableValues. The row equal to selectedItem is bold, and
 * a null selectedItem leaves every row plain.
 */
class TradePeriodPopup(
    context: Context,
    isLightStyle: Boolean,
    width: Int,
    selectedItem: USTradePeriod?,
    itemClickedListener: TradePeriodChangeListener?
) : PopupWindow(context) {
    /**
     * Public so callers can reach the list; it also becomes the popup's content view below.
     */
    val recyclerView: RecyclerView = RecyclerView(context)

    init {
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The trailing lambda becomes the adapter's TradePeriodChangeListener through SAM
        // conversion, so a tap still dismisses the popup when the outer listener is null.
        recyclerView.adapter = TradePeriodAdapter(
            isLightStyle,
            selectedItem,
            USTradePeriod.availableValues
        ) { selectedPeriod ->
            if (itemClickedListener != null) {
                itemClickedListener.onTradePeriodChanged(selectedPeriod)
            }
            dismiss()
        }
        contentView = recyclerView
        if (isLightStyle) {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_chart_ti_selection_spinner_light))
        } else {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_chart_ti_selection_spinner_dark))
        }
        setWidth(width)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable together with outside-touchable lets the window take key focus and close when
        // the user touches outside it.
        isFocusable = true
        isOutsideTouchable = true
    }

    fun interface TradePeriodChangeListener {
        fun onTradePeriodChanged(newTradePeriod: USTradePeriod)
    }

    /**
     * Places the popup directly below the anchor view, at the width passed to the constructor.
     */
    fun show(anchor: View) {
        showAsDropDown(anchor)
    }

    class TradePeriodAdapter(
        private val isLightStyle: Boolean,
        private val selectedPeriod: USTradePeriod?,
        private val availablePeriods: List<USTradePeriod>,
        private val itemClickedListener: TradePeriodChangeListener
    ) : RecyclerView.Adapter<TradePeriodAdapter.TradePeriodViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TradePeriodViewHolder {
            return TradePeriodViewHolder(parent)
        }

        override fun onBindViewHolder(holder: TradePeriodViewHolder, position: Int) {
            // Leaves the row as created if its view is not a TextView or the position is out of
            // range.
            val textView = holder.itemView as? TextView ?: return
            val period = availablePeriods.getOrNull(position) ?: return
            val isSelected = selectedPeriod == period
            // A selected row is black in the light style and white in the dark style; every other
            // row is gray (#717171) in both styles.
            textView.setTextColor(
                Color.parseColor(
                    when {
                        isSelected && isLightStyle -> "#000000"
                        isSelected && !isLightStyle -> "#FFFFFF"
                        else -> "#717171"
                    }
                )
            )
            textView.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
            textView.text = period.getString(textView.context)
            // Each bind replaces the recycled view's earlier click listener, so a row always
            // reports the period it currently shows.
            textView.setOnClickListener { view -> onItemClick(period, view) }
        }

        override fun getItemCount(): Int = availablePeriods.size

        private fun onItemClick(period: USTradePeriod, view: View) {
            itemClickedListener.onTradePeriodChanged(period)
        }

        /**
         * Each row is a single-line, centred 12sp TextView with top and bottom margins of 3dp,
         * converted to pixels through ChartUtil.toDP.
         */
        class TradePeriodViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            TextView(parent.context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = ChartUtil.toDP(3f, parent.context)
                    bottomMargin = ChartUtil.toDP(3f, parent.context)
                }
                gravity = Gravity.CENTER
                setLines(1)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            }
        )
    }
}
