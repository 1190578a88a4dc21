/*
 * Holds the fast stochastic oscillator's settings: an active flag plus K and D time periods. These
 * values are handed to the StochasticState constructor when an instance is created. Equality and
 * hashing here are written out by hand over all three fields.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StcFastState(
  @Expose
  @SerializedName("isActive")
  override var isActive: Boolean = false,

  @Expose
  @SerializedName("timePeriodK")
  var timePeriodK: Int = 18,

  @Expose
  @SerializedName("timePeriodD")
  var timePeriodD: Int = 5

) : StochasticState(isActive, timePeriodK, timePeriodD) {

  /**
   * Copies the K and D periods only. isActive is untouched, and input that is not a StcFastState
   * is ignored.
   */
  override fun copyFrom(state: IndicatorState2) {
    (state as? StcFastState)?.let {
      timePeriodK = it.timePeriodK
      timePeriodD = it.timePeriodD
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // A StcSlowState holding identical values is not equal, because this check requires
    // StcFastState.
    if (other !is StcFastState) return false

    if (isActive != other.isActive) return false
    if (timePeriodK != other.timePeriodK) return false
    if (timePeriodD != other.timePeriodD) return false

    return true
  }

  /**
   * The defaults give (1237 * 31 + 18) * 31 + 5 = 1189320. StcSlowState's defaults hash the same,
   * so only equals tells the two apart.
   */
  override fun hashCode(): Int {
    var result = isActive.hashCode()
    result = 31 * result + timePeriodK
    result = 31 * result + timePeriodD
    return result
  }

  override fun toString(): String {
    return "STCFastState(isActive=$isActive, timePeriodK=$timePeriodK, timePeriodD=$timePeriodD)"
  }

  override fun copy() = StcFastState(isActive, timePeriodK, timePeriodD)

  companion object StcFastStateDefaults {
    // Mirrors the constructor defaults of 18 and 5.
    fun getDefault(isActive: Boolean = false) =
      StcFastState(isActive, 18, 5)
  }
}
