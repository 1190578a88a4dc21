/*
 * Holds the RSI indicator's settings: an active flag, its time period, and whether an SMA line is
 * shown and over what period. Equality compares every field directly, isActive included.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RsiState(
  @Expose
  @SerializedName("isActive")
  override var isActive: Boolean = false,

  @Expose
  @SerializedName("timePeriod")
  var timePeriod: Int = 14,

  @Expose
  @SerializedName("isShowSMA")
  var isShowSMA: Boolean = true,

  @Expose
  @SerializedName("timePeriodSMA")
  var timePeriodSMA: Int = 5

) : IndicatorStateBase {

  /**
   * Copies the period and SMA settings, but isActive is left unchanged.
   */
  override fun copyFrom(state: IndicatorState2) {
    (state as? RsiState)?.let {
      timePeriod = it.timePeriod
      isShowSMA = it.isShowSMA
      timePeriodSMA = it.timePeriodSMA
    }
  }

  /**
   * The javaClass test rejects anything that is not exactly RsiState. The is check then lets the
   * compiler smart-cast other so its fields can be read.
   */
  override fun equals(other: Any?): Boolean = other?.javaClass == RsiState::class.java && other is RsiState &&
    isActive == other.isActive && timePeriod == other.timePeriod && isShowSMA == other.isShowSMA && timePeriodSMA == other.timePeriodSMA

  /**
   * Includes isActive through createHashCode, matching equals, so equal states hash alike.
   */
  override fun hashCode(): Int = createHashCode(timePeriod, isShowSMA, timePeriodSMA)

  override fun toString(): String {
    return "RSIState(isActive=$isActive, timePeriod=$timePeriod, isShowSMA=$isShowSMA, timePeriodSMA=$timePeriodSMA)"
  }

  override fun copy() = RsiState(isActive, timePeriod, isShowSMA, timePeriodSMA)

  companion object RsiStateDefaults {
    // Uses the same values as the constructor defaults, with isActive chosen by the caller.
    fun getDefault(isActive: Boolean = false) = RsiState(isActive, 14, true, 5)
  }
}
