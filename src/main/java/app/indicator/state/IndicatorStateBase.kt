/*
 * Sealed marker extending IndicatorState2; adds no members of its own.
 */
package app.indicator.state

sealed interface IndicatorStateBase: IndicatorState2
