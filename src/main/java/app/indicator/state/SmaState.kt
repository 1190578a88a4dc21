/*
 * Holds settings for four SMA lines, each with its own time period and visibility flag, plus an
 * active flag. The properties override those of MultiLineState and are also passed to its
 * constructor. The period and visibility fields are each named in copyFrom, equals, hashCode, copy
 * and toString, so adding or removing a line means editing every one of those.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SmaState(
  @Expose
  @SerializedName("isActive")
  override var isActive: Boolean = false,

  @Expose
  @SerializedName("timePeriod1")
  override var timePeriod1: Int = 10,

  @Expose
  @SerializedName("timePeriod2")
  override var timePeriod2: Int = 20,

  @Expose
  @SerializedName("timePeriod3")
  override var timePeriod3: Int = 50,

  @Expose
  @SerializedName("timePeriod4")
  override var timePeriod4: Int = 100,

  @Expose
  @SerializedName("isShowLine1")
  override var isShowLine1: Boolean = true,

  @Expose
  @SerializedName("isShowLine2")
  override var isShowLine2: Boolean = true,

  @Expose
  @SerializedName("isShowLine3")
  override var isShowLine3: Boolean = true,

  @Expose
  @SerializedName("isShowLine4")
  override var isShowLine4: Boolean = true

) : MultiLineState(
  isActive,
  timePeriod1,
  timePeriod2,
  timePeriod3,
  timePeriod4,
  isShowLine1,
  isShowLine2,
  isShowLine3,
  isShowLine4
) {
  /**
   * Copies all four periods and visibility flags but not isActive, so applying stored settings
   * leaves the on/off state alone. A state of another class is ignored.
   */
  override fun copyFrom(state: IndicatorState2) {
    (state as? SmaState)?.let {
      timePeriod1 = it.timePeriod1
      timePeriod2 = it.timePeriod2
      timePeriod3 = it.timePeriod3
      timePeriod4 = it.timePeriod4
      isShowLine1 = it.isShowLine1
      isShowLine2 = it.isShowLine2
      isShowLine3 = it.isShowLine3
      isShowLine4 = it.isShowLine4
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The is check accepts only SmaState, because the class is final. It also smart-casts other
    // for the field comparisons below.
    if (other !is SmaState) return false

    // isActive counts toward equality here, matching its place as the first term of hashCode.
    if (isActive != other.isActive) return false
    if (timePeriod1 != other.timePeriod1) return false
    if (timePeriod2 != other.timePeriod2) return false
    if (timePeriod3 != other.timePeriod3) return false
    if (timePeriod4 != other.timePeriod4) return false
    if (isShowLine1 != other.isShowLine1) return false
    if (isShowLine2 != other.isShowLine2) return false
    if (isShowLine3 != other.isShowLine3) return false
    if (isShowLine4 != other.isShowLine4) return false

    return true
  }

  /**
   * Uses the same multiplier-31 scheme as createHashCode, written out by hand, and Int overflow
   * simply wraps. Example after isActive=true and timePeriod1=10: 1231 * 31 + 10 = 38171.
   */
  override fun hashCode(): Int {
    var result = isActive.hashCode()
    result = 31 * result + timePeriod1
    result = 31 * result + timePeriod2
    result = 31 * result + timePeriod3
    result = 31 * result + timePeriod4
    result = 31 * result + isShowLine1.hashCode()
    result = 31 * result + isShowLine2.hashCode()
    result = 31 * result + isShowLine3.hashCode()
    result = 31 * result + isShowLine4.hashCode()
    return result
  }

  override fun toString(): String {
    return "SMAState(isActive=$isActive, timePeriod1=$timePeriod1, timePeriod2=$timePeriod2, timePeriod3=$timePeriod3, timePeriod4=$timePeriod4, isShowLine1=$isShowLine1, isShowLine2=$isShowLine2, isShowLine3=$isShowLine3, isShowLine4=$isShowLine4)"
  }

  /**
   * All fields are primitives, so the new instance is independent, and edits to it don't touch
   * this one.
   */
  override fun copy() = SmaState(isActive, timePeriod1, timePeriod2, timePeriod3, timePeriod4, isShowLine1, isShowLine2, isShowLine3, isShowLine4)

  companion object SmaStateDefaults {
    // Defaults isActive to true, unlike the constructor's default of false. The other values match
    // the constructor defaults.
    fun getDefault(isActive: Boolean = true) =
      SmaState(isActive, 10, 20, 50, 100, true, true, true, true)
  }
}
