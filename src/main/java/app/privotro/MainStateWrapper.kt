/*
 * Data-class StateWrapper holding an IndicatorState, so equality compares the state.
 */
package app.privotro

import app.indicator.state.IndicatorState

data class MainStateWrapper(override val state: IndicatorState) : StateWrapper<IndicatorState>(state)
