package app.indicator.state

interface IndicatorState2 {
  var isActive: Boolean

  fun copy(): IndicatorState2

  /**
   * Shown implementations copy settings only and leave isActive unchanged.
   */
  fun copyFrom(state: IndicatorState2)
}
