/*
 * Lists indicator state wrappers as selectable rows and tells a listener when to open or close
 * each wrapper's editor. Binding marks the row at selectedPosition as selected, and the first bind
 * of that wrapper calls onWrapperSelected. A click moves selectedPosition, reports the old wrapper
 * through onWrapperUnselected, and rebinds both rows so that the new row opens its editor.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting

import app.indicator.state.IndicatorState2

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.style.TiConfigurationPopupSettingMenuItemStyle
import app.ui.tag.ItemViewHolder
import app.chart.statemapper.StateMapper
import app.chart.statemapper.StateMapper.mapState
import databinding.SettingItemBinding
import ti.config.popup.StateWrapper
import kotlin.reflect.KClass

@SuppressLint("NotifyDataSetChanged")
class ChartTiConfigurationSettingAdapter(private val context: Context): RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Setting a style redraws every row, but rebinding the selected row does not reopen its
     * editor, because openedWrapper still matches it.
     */
    var style: TiConfigurationPopupSettingMenuItemStyle? = null
        set(value) {
            notifyDataSetChanged()
            field = value
        }

    var chartTiConfigurationSettingListener: AdapterListener? = null

    var wrappers: List<StateWrapper<*>> = emptyList()
        set(value) {
            notifyDataSetChanged()
            field = value
            // A list set anew (the page opened again or reset) opens its selected row's editor again.
            openedWrapper = null
        }

    /**
     * A row is disabled only when its state's class equals one of these classes exactly. A
     * subclass of a listed class is not matched.
     */
    var disabledStates: List<KClass<out IndicatorState2>> = emptyList()
        set(value) {
            notifyDataSetChanged()
            field = value
        }

    private var previousPosition = -1
    /**
     * This starts at 0, so the first row's editor opens on the first bind. It is not reset when
     * wrappers is replaced, so a new list reopens the row at the same index.
     */
    private var selectedPosition = 0
    private var openedWrapper: StateWrapper<*>? = null

    override fun getItemCount(): Int {
        return wrappers.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        wrappers.getOrNull(position)?.run {
            holder.style = style
            holder.setTitle(state.mapState().getTitleString(context))

            val isEnabled = disabledStates.find { state::class == it } == null
            val isSelected = selectedPosition == position

            // The listener is set again on each bind, so the isEnabled and position it captures
            // stay current after notifyItemChanged.
            holder.itemView.setOnClickListener { onItemClicked(isEnabled, this@ChartTiConfigurationSettingAdapter, position, it) }
            holder.setSelected(isEnabled, isSelected)

            if (isSelected) {
                // Opening happens during binding; a rebind of this row, for example after a scroll
                // or a style change, keeps the editor that is already open for this wrapper.
                if (openedWrapper !== this) {
                    openedWrapper = this
                    chartTiConfigurationSettingListener?.onWrapperSelected(this)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = SettingItemBinding.inflate(inflater, parent, false)
        return ItemViewHolder(binding).also { it.style = style }
    }

    companion object {
        private fun onItemClicked(isEnabled: Boolean, adapter: ChartTiConfigurationSettingAdapter, position: Int, v: View) {
            // Prevent duplicate action.
            if (!isEnabled || adapter.selectedPosition == position) return

            // Keep the current selection while its settings are invalid.
            if (adapter.chartTiConfigurationSettingListener?.isDataValid() == false) return

            // Example: row 0 is selected and row 2 is clicked with valid data. previousPosition
            // becomes 0, selectedPosition becomes 2, wrapper 0 is reported as unselected, and
            // rebinding row 2 opens its editor.
            adapter.previousPosition = adapter.selectedPosition
            adapter.selectedPosition = position

            // The old wrapper is reported before the rebinds, so the listener can still read
            // values from the editor that is open for it.
            adapter.chartTiConfigurationSettingListener?.onWrapperUnselected(adapter.wrappers.getOrNull(adapter.previousPosition))

            adapter.notifyItemChanged(adapter.previousPosition)
            adapter.notifyItemChanged(position)
        }
    }

    interface AdapterListener {
        fun isDataValid(): Boolean

        fun onWrapperSelected(selectedWrapper: StateWrapper<*>)
        fun onWrapperUnselected(unselectedWrapper: StateWrapper<*>?)
    }
}
