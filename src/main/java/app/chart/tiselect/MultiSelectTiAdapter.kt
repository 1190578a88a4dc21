/*
 * Configures the shared indicator-list adapter for sub-state wrappers so that anywhere from none
 * to ten items can be active at once.
 */
package app.chart.tiselect

import app.indicator.state.IndicatorStateBase

import android.content.Context
import app.style.TiConfigurationPopupMainMenuItemStyle
import ti.config.popup.SubStateWrapper

class MultiSelectTiAdapter(
    context: Context,
    style: TiConfigurationPopupMainMenuItemStyle?,
    callback: ((List<SubStateWrapper>) -> Unit)?
) : TiAdapter<IndicatorStateBase, SubStateWrapper>(context, style, callback) {
    @Suppress("SameParameterValue")
    override var maxSelectedItem = 10
    override var minSelectedItem = 0
}
