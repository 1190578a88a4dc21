/*
 * Holds the OBV indicator's settings: an active flag and whether the weighted closing price is
 * used. Gson serializes both under the keys given by @SerializedName, so renaming a property keeps
 * stored JSON readable.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ObvState(
  @Expose
  @SerializedName("isActive")
  override var isActive: Boolean = false,

  @Expose
  @SerializedName("isUseWeightedClosingPrice")
  var isUseWeightedClosingPrice: Boolean = true

) : IndicatorStateBase {

  /**
   * Copies only isUseWeightedClosingPrice. The receiver keeps its own isActive, and a state of any
   * other class changes nothing.
   */
  override fun copyFrom(state: IndicatorState2) {
    (state as? ObvState)?.let {
      isUseWeightedClosingPrice = it.isUseWeightedClosingPrice
    }
  }

  override fun equals(other: Any?): Boolean = other?.javaClass == ObvState::class.java && hashCode() == other.hashCode()

  /**
   * Example with the defaults false and true: 1237 * 31 + 1231 = 39578.
   */
  override fun hashCode(): Int = createHashCode(isUseWeightedClosingPrice)

  override fun toString(): String {
    return "OBVState(isActive=$isActive, isUseWeightedClosingPrice=$isUseWeightedClosingPrice)"
  }

  override fun copy() = ObvState(isActive, isUseWeightedClosingPrice)

  companion object ObvStateDefaults {
    fun getDefault(isActive: Boolean = false) = ObvState(isActive, true)
  }
}
