/*
 * Data-class StateWrapper holding an IndicatorStateBase, so equality compares the state.
 */
package app.privotro

import app.indicator.state.IndicatorStateBase

data class SubStateWrapper(override val state: IndicatorStateBase) : StateWrapper<IndicatorStateBase>(state)
