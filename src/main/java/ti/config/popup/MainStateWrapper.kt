/*
 * Wraps an IndicatorState so the popup can pass it as a main-indicator StateWrapper.
 */
package ti.config.popup

import app.indicator.state.IndicatorState


data class MainStateWrapper(override val state: IndicatorState) : StateWrapper<IndicatorState>(state)
