/*
 * Indicator settings contract: an active flag, duplication, and copying settings between
 * instances.
 */
package app.indicator.state

sealed interface IndicatorState2 {
  var isActive: Boolean

  fun copy(): IndicatorState2

  fun copyFrom(state: IndicatorState2)
}
