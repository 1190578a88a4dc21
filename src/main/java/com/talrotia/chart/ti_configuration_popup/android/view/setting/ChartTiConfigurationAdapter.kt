/*
 * Shows one row per state wrapper in a RecyclerView and keeps exactly one selected row index. Each
 * bind styles the row, titles it from its state through StateMapper, and marks it enabled unless
 * the state's class is in the disabled list. A click on a different enabled row first asks the
 * listener whether the current data is valid. Only then does it report the old wrapper as
 * unselected and rebind both rows. The new row's own bind is what sends onWrapperSelected.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chart.binding.MenuItemBinding
import app.chart.statemapper.StateMapper
import indicator.CopyableState
import app.privotro.StateWrapper
import kotlin.reflect.KClass
import tag.TiConfigurationViewHolder
import ui.popup.style.SettingMenuItemStyle

@SuppressLint("NotifyDataSetChanged")
class ChartTiConfigurationAdapter(
    private val context: Context
) : RecyclerView.Adapter<TiConfigurationViewHolder>() {

    /**
     * Index of the selected row. It starts at 0, so the first row is selected and reported on its
     * first bind, before any click.
     */
    private var selectedPosition = 0
    /**
     * Row that was selected before the latest switch. It stays -1 until the first click and is
     * read only right after being overwritten.
     */
    private var previousPosition = -1
    private var wrappers: List<StateWrapper<*>> = emptyList()
    /**
     * State classes whose rows render as disabled and ignore clicks.
     */
    private var disabledStates: List<KClass<out CopyableState>> = emptyList()
    private var listener: ChartTiConfigurationListener? = null
    private var style: SettingMenuItemStyle? = null

    /**
     * Each setter below marks every row for rebind. A rebind of the visible selected row sends its
     * wrapper to onWrapperSelected again.
     */
    fun setStyle(style: SettingMenuItemStyle?) {
        this@ChartTiConfigurationAdapter.notifyDataSetChanged()
        this.style = style
    }

    fun setWrappers(value: List<StateWrapper<*>>) {
        this@ChartTiConfigurationAdapter.notifyDataSetChanged()
        this.wrappers = value
    }

    fun setDisabledStates(value: List<KClass<out CopyableState>>) {
        this@ChartTiConfigurationAdapter.notifyDataSetChanged()
        this.disabledStates = value
    }

    fun setChartTiConfigurationSettingListener(listener: ChartTiConfigurationListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = wrappers.size

    override fun onBindViewHolder(holder: TiConfigurationViewHolder, position: Int) {
        // A position past the end of the list leaves the holder untouched.
        val wrapper = wrappers.getOrNull(position) ?: return

        holder.setStyle(style)
        holder.setTitle(
            StateMapper.mapState(wrapper.state)
                .getTitleString(context)
        )

        // This compares the exact runtime class, so a subclass of a disabled state class still
        // counts as enabled.
        val isStateEnabled = disabledStates.firstOrNull { it == wrapper.state::class } == null

        // The lambda keeps the bind-time position. Example: with row 0 selected, a tap on row 2
        // sets previousPosition to 0 and selectedPosition to 2, and sends wrapper 0 to
        // onWrapperUnselected. It then rebinds rows 0 and 2, and row 2's bind sends wrapper 2 to
        // onWrapperSelected.
        holder.itemView.setOnClickListener { view ->
            if (isStateEnabled && selectedPosition != position) {
                // Invalid input in the current settings blocks the switch. With no listener set,
                // the switch always goes ahead.
                if (listener != null && !listener!!.isDataValid()) {
                    return@setOnClickListener
                }
                previousPosition = selectedPosition
                selectedPosition = position
                // getOrNull passes null when the previous index is no longer in the list.
                listener?.onWrapperUnselected(wrappers.getOrNull(previousPosition))
                notifyItemChanged(previousPosition)
                this@ChartTiConfigurationAdapter.notifyItemChanged(position)
            }
        }
        holder.setSelected(isStateEnabled, selectedPosition == position)

        // Selection is reported from binding, not from the click. The listener therefore hears
        // about the same wrapper again on every rebind, even for a disabled row that
        // selectedPosition still points at.
        if (selectedPosition == position) {
            listener?.onWrapperSelected(wrapper)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TiConfigurationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = MenuItemBinding.inflate(inflater, parent, false)
        return TiConfigurationViewHolder(binding).apply {
            // The style is applied when the holder is created and again on each bind.
            setStyle(style)
        }
    }

    /**
     * isDataValid is asked before every switch away from the selected row.
     */
    interface ChartTiConfigurationListener {
        fun onWrapperSelected(wrapper: StateWrapper<*>)
        fun onWrapperUnselected(wrapper: StateWrapper<*>?)
        fun isDataValid(): Boolean
    }
}
