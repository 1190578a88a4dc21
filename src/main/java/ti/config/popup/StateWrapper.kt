/*
 * A sealed holder of one indicator state, subclassed by MainStateWrapper and SubStateWrapper.
 */
package ti.config.popup

import app.indicator.state.IndicatorState2


sealed class StateWrapper<STATE : IndicatorState2>(open val state: STATE)
