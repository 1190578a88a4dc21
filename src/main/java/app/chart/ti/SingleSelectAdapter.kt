/*
 * Starts with exactly one active wrapper allowed and, while both bounds are equal, replaces the
 * base click rules with a radio-style swap; with unequal bounds it falls back to the base adapter.
 */
package app.chart.ti

import android.content.Context
import app.indicator.state.IndicatorState
import app.privotro.MainStateWrapper
import ui.popup.style.MainMenuItemStyle

internal class SingleSelectAdapter(
    context: Context,
    style: MainMenuItemStyle?,
    private val listener2: ((List<MainStateWrapper>) -> Unit)?
) : BaseTiAdapter<IndicatorState, MainStateWrapper>(context, style, listener2) {

    private var minSelected: Int = 1
    override var minSelectedItem: Int
        get() = minSelected
        set(value) {
            minSelected = value
        }

    private var maxSelected: Int = 1
    override var maxSelectedItem: Int
        get() = maxSelected
        set(value) {
            maxSelected = value
        }

    override fun onTiClicked(mainMenuItem: TiViewHolder, position: Int, selectedWrapper: MainStateWrapper) {
        // With equal bounds, a click on an inactive row deactivates every active row, activates
        // the clicked one and reports to listener2. A click on the row that is already active
        // changes nothing, so the selection never becomes empty this way.
        if (minSelectedItem == maxSelectedItem) {
            if (!selectedWrapper.state.isActive) {
                wrappers.forEachIndexed { index, mainStateWrapper ->
                    if (mainStateWrapper.state.isActive) {
                        mainStateWrapper.state.isActive = false
                        notifyItemChanged(index)
                    }
                }
                selectedWrapper.state.isActive = true
                notifyItemChanged(position)
                listener2?.invoke(wrappers)
            }
        } else {
            super.onTiClicked(mainMenuItem, position, selectedWrapper)
        }
    }
}
