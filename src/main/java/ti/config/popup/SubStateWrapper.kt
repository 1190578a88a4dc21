/*
 * Wraps an IndicatorStateBase so the popup can pass it as a sub-indicator StateWrapper.
 */
package ti.config.popup

import app.indicator.state.IndicatorStateBase


data class SubStateWrapper(override val state: IndicatorStateBase) : StateWrapper<IndicatorStateBase>(state)
