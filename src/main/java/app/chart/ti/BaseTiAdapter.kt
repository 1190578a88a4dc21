/*
 * Drives a RecyclerView list of indicator wrappers whose rows toggle each wrapper's state.isActive
 * flag, keeping the count of active items between a minimum and a maximum. onCreateViewHolder
 * inflates a row and gives it the current style. onBindViewHolder fills the title and text from
 * StateMapper, marks the row disabled when its state class is listed in disabledStates, and routes
 * clicks to onTiClicked. Each accepted change notifies the rows it touched and passes the whole
 * wrappers list to the listener.
 */
package app.chart.ti

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.chart.binding.ChartTiMenuItemBinding
import app.chart.statemapper.StateMapper
import app.indicator.state.IndicatorState2
import app.privotro.ResourceStrings
import app.privotro.StateWrapper
import kotlin.reflect.KClass
import ui.popup.style.MainMenuItemStyle

@SuppressLint("NotifyDataSetChanged")
internal abstract class BaseTiAdapter<STATE : IndicatorState2, WRAPPER : StateWrapper<STATE>>(
    private val context: Context,
    style: MainMenuItemStyle?,
    private val listener: ((List<WRAPPER>) -> Unit)?
) :
    RecyclerView.Adapter<TiViewHolder>() {

    /**
     * Bounds on how many wrappers may be active at once; subclasses keep the backing values, and
     * onTiClicked reads them on every click.
     */
    protected abstract var maxSelectedItem: Int
    protected abstract var minSelectedItem: Int

    /**
     * Source of getItemCount and of every bind; clicks change isActive on these wrappers' states
     * in place.
     */
    var wrappers: List<WRAPPER> = emptyList()
        set(value) {
            notifyDataSetChanged()
            field = value
        }

    var disabledStates: List<KClass<out IndicatorState2>> = emptyList()
        set(value) {
            notifyDataSetChanged()
            field = value
        }

    var style: MainMenuItemStyle? = style
        set(value) {
            notifyDataSetChanged()
            field = value
        }

    override fun getItemCount(): Int = wrappers.size

    /**
     * Only stores the bounds; rows already on screen are not re-checked or redrawn.
     */
    fun setSelectedItemRange(minSelectedItem: Int, maxSelectedItem: Int) {
        this.minSelectedItem = minSelectedItem
        this.maxSelectedItem = maxSelectedItem
    }

    protected open fun onTiClicked(mainMenuItem: TiViewHolder, position: Int, selectedWrapper: WRAPPER) {
        // Counts the active wrappers before the change. Deactivating needs size above
        // minSelectedItem, so with min 1 and one active row the click does nothing. Activating
        // with max 1 and one active row swaps the selection. Otherwise activating needs size below
        // maxSelectedItem; with max 10 and 10 active rows, a toast is shown instead.
        val size = wrappers.count { it.state.isActive }
        if (selectedWrapper.state.isActive) {
            if (size > minSelectedItem) {
                selectedWrapper.state.isActive = false
                notifyItemChanged(position)
                listener?.invoke(wrappers)
            }
        } else {
            if (maxSelectedItem == 1 && size == maxSelectedItem) {
                wrappers.forEachIndexed { index, mainStateWrapper ->
                    if (mainStateWrapper.state.isActive) {
                        mainStateWrapper.state.isActive = false
                        notifyItemChanged(index)
                    }
                }
                selectedWrapper.state.isActive = true
                notifyItemChanged(position)
                listener?.invoke(wrappers)
            } else if (size < maxSelectedItem) {
                selectedWrapper.state.isActive = true
                notifyItemChanged(position)
                listener?.invoke(wrappers)
            } else {
                Toast.makeText(
                    mainMenuItem.itemView.context,
                    mainMenuItem.itemView.context.getString(ResourceStrings.com_talrotia_chart_ti_configuration_warning_fulled),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onBindViewHolder(holder: TiViewHolder, position: Int) {
        val item = wrappers.getOrNull(position) ?: return
        val mapState = StateMapper.mapState(item.state)
        holder.setTitle(mapState.getTitleString(context))
        holder.setText(mapState.getTextString(context))
        // A row is disabled when its exact state class appears in disabledStates; a disabled row
        // still has a click listener, but it ignores taps.
        val enabled = disabledStates.firstOrNull { it == item.state::class } == null

        holder.itemView.setOnClickListener {
            if (enabled) {
                onTiClicked(holder, position, item)
            }
        }
        holder.setStatus(enabled, item.state.isActive)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TiViewHolder {
        val binding = ChartTiMenuItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TiViewHolder(binding).apply {
            setStyle(style)
        }
    }


}
