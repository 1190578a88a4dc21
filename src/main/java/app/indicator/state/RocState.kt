/*
 * Holds the ROC indicator's settings, an active flag and a time period. The Gson keys are fixed by
 * @SerializedName, so property renames don't change the JSON.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RocState(
  @Expose
  @SerializedName("isActive")
  override var isActive: Boolean = false,

  @Expose
  @SerializedName("timePeriod")
  var timePeriod: Int = 10

) : IndicatorStateBase {

  /**
   * Transfers timePeriod alone. The receiver keeps its own isActive, and input that is not a
   * RocState changes nothing.
   */
  override fun copyFrom(state: IndicatorState2) {
    (state as? RocState)?.let {
      timePeriod = it.timePeriod
    }
  }

  override fun equals(other: Any?): Boolean = other?.javaClass == RocState::class.java && hashCode() == other.hashCode()

  /**
   * The defaults hash to 1237 * 31 + 10 = 38357.
   */
  override fun hashCode(): Int = createHashCode(timePeriod)

  override fun toString(): String {
    return "ROCState(isActive=$isActive, timePeriod=$timePeriod)"
  }

  override fun copy() = RocState(isActive, timePeriod)

  companion object RocStateDefaults {
    fun getDefault(isActive: Boolean = false) = RocState(isActive, 10)
  }
}
