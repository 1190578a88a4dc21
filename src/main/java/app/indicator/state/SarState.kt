/*
 * Holds the SAR indicator's settings: an active flag, an acceleration factor and a maximum
 * acceleration factor. Both factors are doubles, and each field keeps a fixed Gson key.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SarState(
  @Expose
  @SerializedName("isActive")
  override var isActive: Boolean = false,

  @Expose
  @SerializedName("accelerationFactor")
  var accelerationFactor: Double = 0.02,

  @Expose
  @SerializedName("maxAccelerationFactor")
  var maxAccelerationFactor: Double = 0.2

) : IndicatorState {

  /**
   * Copies both factors but not isActive. Input of any other class is ignored.
   */
  override fun copyFrom(state: IndicatorState2) {
    (state as? SarState)?.let {
      accelerationFactor = it.accelerationFactor
      maxAccelerationFactor = it.maxAccelerationFactor
    }
  }

  override fun equals(other: Any?): Boolean = other?.javaClass == SarState::class.java && hashCode() == other.hashCode()

  /**
   * The boxed Double values hash from their bit patterns and are folded in after isActive.
   */
  override fun hashCode(): Int = createHashCode(accelerationFactor, maxAccelerationFactor)

  override fun toString(): String {
    return "SARState(isActive=$isActive, accelerationFactor=$accelerationFactor, maxAccelerationFactor=$maxAccelerationFactor)"
  }

  override fun copy() = SarState(isActive, accelerationFactor, maxAccelerationFactor)

  companion object SarStateDefaults {
    // Matches the constructor defaults; only isActive comes from the caller.
    fun getDefault(isActive: Boolean = false) = SarState(isActive, 0.02, 0.2)
  }
}
