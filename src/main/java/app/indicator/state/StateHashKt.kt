/*
 * Shared hash helper: folds parameters after isActive, using multiplier 31.
 */
package app.indicator.state

fun IndicatorState2.createHashCode(vararg params: Any?): Int {
  return params.fold(isActive.hashCode()) { acc, attr ->
    acc * 31 + (attr?.hashCode() ?: 0)
  }
}
