/*
 * Backs a RecyclerView of technical-indicator items, where each item's active flag lives on its
 * wrapper's state, and keeps the number of active items between a minimum and a maximum.
 * onBindViewHolder maps each state to its title and text, checks the state's class against
 * disabledStates, and wires a click to onTiClicked only for enabled rows. onTiClicked changes the
 * shared state objects in place, refreshes the affected rows and passes the whole wrappers list to
 * the callback. Subclasses supply the bounds and may override the click rule.
 */
package app.chart.tiselect

import app.indicator.state.IndicatorState2

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TiItemBinding
import app.style.TiConfigurationPopupMainMenuItemStyle
import app.chart.statemapper.StateMapper.mapState
import ti.config.popup.StateWrapper
import ti.config.popup.StringRes
import kotlin.reflect.KClass

@SuppressLint("NotifyDataSetChanged")
abstract class TiAdapter<STATE : IndicatorState2, WRAPPER : StateWrapper<STATE>>(
    protected val context: Context,
    style: TiConfigurationPopupMainMenuItemStyle?,
    private val callback: ((List<WRAPPER>) -> Unit)?,
) : RecyclerView.Adapter<TiViewHolder>() {
    /**
     * Replacing any of these three properties redraws every row, because each one feeds what
     * onBindViewHolder renders.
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

    var style: TiConfigurationPopupMainMenuItemStyle? = style
        set(value) {
            notifyDataSetChanged()
            field = value
        }

    abstract var maxSelectedItem: Int

    abstract var minSelectedItem: Int

    override fun getItemCount(): Int = wrappers.size

    open fun onTiClicked(
        mainMenuItem: TiViewHolder,
        pos: Int,
        selectedWrapper: WRAPPER
    ) {
        // The count is taken before the click is applied. For example, with min 0, max 10 and ten
        // active items, clicking an inactive item falls through to the toast branch.
        val selectedCount = wrappers.count { it.state.isActive }
        when {
            selectedWrapper.state.isActive -> {
                // An active item can be turned off only while more than the minimum are active;
                // otherwise the click is silently ignored.
                if (selectedCount > minSelectedItem) {
                    selectedWrapper.state.isActive = false
                    notifyItemChanged(pos)
                    callback?.invoke(wrappers)
                }
            }

            // With a maximum of one, a full list moves the selection to the clicked item instead
            // of showing a warning.
            maxSelectedItem == 1 && selectedCount == maxSelectedItem -> {
                wrappers.forEachIndexed { index, wrapper ->
                    if (wrapper.state.isActive) {
                        wrapper.state.isActive = false
                        notifyItemChanged(index)
                    }
                }
                selectedWrapper.state.isActive = true
                notifyItemChanged(pos)
                callback?.invoke(wrappers)
            }

            selectedCount >= maxSelectedItem -> {
                Toast
                    .makeText(
                        mainMenuItem.itemView.context,
                        mainMenuItem.itemView.context.getString(StringRes.com_talrotia_chart_ti_configuration_warning_fulled),
                        Toast.LENGTH_SHORT
                    )
                    .show()
            }

            else -> {
                selectedWrapper.state.isActive = true
                notifyItemChanged(pos)
                callback?.invoke(wrappers)
            }
        }
    }

    /**
     * Sets both bounds in one call; the new values take effect on the next click.
     */
    fun setSelectedItemRange(minSelectedItem: Int, maxSelectedItem: Int) {
        this.minSelectedItem = minSelectedItem
        this.maxSelectedItem = maxSelectedItem
    }

    override fun onBindViewHolder(holder: TiViewHolder, position: Int) {
        wrappers.getOrNull(position)?.let { wrapper: WRAPPER ->
            val ti = wrapper.state.mapState()
            holder.setTitle(ti.getTitleString(context))
            holder.setText(ti.getTextString(context))

            // This compares the exact runtime class of the state, so a subclass of a listed class
            // stays enabled.
            val disabled = disabledStates.firstOrNull { state -> state == wrapper.state::class }
            val enable = disabled == null
            holder.itemView.setOnClickListener { view: View ->
                if (enable) {
                    onTiClicked(holder, position, wrapper)
                }
            }
            holder.setStatus(enable, wrapper.state.isActive)
        }
    }

    /**
     * Each new holder copies the adapter's current style, which setStatus reads when the row is
     * bound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TiViewHolder =
        TiViewHolder(TiItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            .also { holder -> holder.style = style }

}
