/*
 * Specializes the shared adapter for main-state wrappers as a radio-style list. By default exactly
 * one item must be active, and a click moves the selection instead of toggling it.
 */
package app.chart.tiselect

import app.indicator.state.IndicatorState

import android.content.Context
import app.style.TiConfigurationPopupMainMenuItemStyle
import ti.config.popup.MainStateWrapper

class SingleSelectTiAdapter(
    context: Context,
    style: TiConfigurationPopupMainMenuItemStyle?,
    private val callback: ((List<MainStateWrapper>) -> Unit)?
) : TiAdapter<IndicatorState, MainStateWrapper>(context, style, callback) {

    override var maxSelectedItem = 1
    override var minSelectedItem = 1

    override fun onTiClicked(
        mainMenuItem: TiViewHolder,
        pos: Int,
        selectedWrapper: MainStateWrapper
    ) {
        // This branch runs whenever the two bounds are equal, whatever their value. With unequal
        // bounds set through setSelectedItemRange, the base toggle rules apply.
        if (minSelectedItem == maxSelectedItem) {
            // Clicking the item that is already active does nothing, so the selection can never be
            // cleared.
            if (!selectedWrapper.state.isActive) {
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
        } else {
            super.onTiClicked(mainMenuItem, pos, selectedWrapper)
        }
    }

}
