package app.chart.tiselect

import android.content.Context
import app.model.SubTiState
import app.style.MainMenuItemStyle
import ti.config.popup.SubStateWrapper

class MultiSelectTiAdapter(
    context: Context,
    style: MainMenuItemStyle?,
    callback: ((List<SubStateWrapper>) -> Unit)?
) : TiAdapter<SubTiState, SubStateWrapper>(context, style, callback) {
    /**
     * Up to 10 items may be active, and all may be turned off.
     */
    @Suppress("SameParameterValue")
    override var maxSelectedItem = 10
    override var minSelectedItem = 0
}
