/*
 * Sealed parent of the fast and slow stochastic states, holding their constructor values
 * privately.
 */
package app.indicator.state

sealed class StochasticState(
  private var active: Boolean,
  private var timePeriodK: Int,
  private var timePeriodD: Int
) : IndicatorStateBase
