package app.privotro

import app.indicator.state.IndicatorState2

/**
 * Base wrapper around an indicator state.
 */
abstract class StateWrapper<STATE : IndicatorState2>(open val state: STATE)
