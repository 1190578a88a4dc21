/*
 * Lets users activate any number of wrappers between two bounds, which start at 0 and 10 and can
 * be changed through setSelectedItemRange; clicks follow the base adapter's rules unchanged.
 */
package app.chart.ti

import android.content.Context
import app.indicator.state.IndicatorStateBase
import app.privotro.SubStateWrapper
import ui.popup.style.MainMenuItemStyle

internal class MultiSelectAdapter(
    context: Context,
    style: MainMenuItemStyle?,
    listener: ((List<SubStateWrapper>) -> Unit)?
) : BaseTiAdapter<IndicatorStateBase, SubStateWrapper>(context, style, listener) {

    private var minSelected: Int = 0
    override var minSelectedItem: Int
        get() = minSelected
        set(value) {
            minSelected = value
        }

    private var maxSelected: Int = 10
    override var maxSelectedItem: Int
        get() = maxSelected
        set(value) {
            maxSelected = value
        }
}
