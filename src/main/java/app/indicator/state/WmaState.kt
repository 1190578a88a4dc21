/*
 * Keeps the settings of a four-line indicator: one active flag plus a period and a visibility flag
 * for each line. The constructor hands every value to MultiLineState and also seeds this class's
 * overriding properties, which carry the Gson names used for JSON. getDefault gives periods 10,
 * 20, 50 and 100 with all lines shown. copyFrom copies the eight line settings but not isActive,
 * while copy builds a full duplicate; equals and hashCode both cover all nine fields.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WmaState(
    isActive: Boolean = false,
    timePeriod1: Int = 10,
    timePeriod2: Int = 20,
    timePeriod3: Int = 50,
    timePeriod4: Int = 100,
    isShowLine1: Boolean = true,
    isShowLine2: Boolean = true,
    isShowLine3: Boolean = true,
    isShowLine4: Boolean = true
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
     * These overrides give the class its own annotated backing fields, set from the same
     * constructor arguments that the superclass receives.
     */
    @Expose
    @SerializedName("isActive")
    override var isActive: Boolean = isActive

    @Expose
    @SerializedName("timePeriod1")
    override var timePeriod1: Int = timePeriod1

    @Expose
    @SerializedName("timePeriod2")
    override var timePeriod2: Int = timePeriod2

    @Expose
    @SerializedName("timePeriod3")
    override var timePeriod3: Int = timePeriod3

    @Expose
    @SerializedName("timePeriod4")
    override var timePeriod4: Int = timePeriod4

    @Expose
    @SerializedName("isShowLine1")
    override var isShowLine1: Boolean = isShowLine1

    @Expose
    @SerializedName("isShowLine2")
    override var isShowLine2: Boolean = isShowLine2

    @Expose
    @SerializedName("isShowLine3")
    override var isShowLine3: Boolean = isShowLine3

    @Expose
    @SerializedName("isShowLine4")
    override var isShowLine4: Boolean = isShowLine4

    companion object {
        fun getDefault(isActive: Boolean = false): WmaState {
            return WmaState(isActive, 10, 20, 50, 100, true, true, true, true)
        }
    }

    override fun copyFrom(state: IndicatorState2) {
        // Other state types are ignored, and isActive stays as it was, so copying settings does
        // not switch the indicator on or off.
        if (state !is WmaState) return
        timePeriod1 = state.timePeriod1
        timePeriod2 = state.timePeriod2
        timePeriod3 = state.timePeriod3
        timePeriod4 = state.timePeriod4
        isShowLine1 = state.isShowLine1
        isShowLine2 = state.isShowLine2
        isShowLine3 = state.isShowLine3
        isShowLine4 = state.isShowLine4
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // WmaState is final, so this type test matches only WmaState instances; null fails it and
        // returns false.
        if (other !is WmaState) return false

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

    override fun hashCode(): Int {
        // With the defaults, false hashes to 1237, and 31 * 1237 + 10 gives 38357 after the first
        // period; Int overflow in later steps just wraps around.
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
        return "WMAState(isActive=$isActive, timePeriod1=$timePeriod1, timePeriod2=$timePeriod2, timePeriod3=$timePeriod3, timePeriod4=$timePeriod4, isShowLine1=$isShowLine1, isShowLine2=$isShowLine2, isShowLine3=$isShowLine3, isShowLine4=$isShowLine4)"
    }

    override fun copy(): WmaState {
        return WmaState(
            isActive, timePeriod1, timePeriod2, timePeriod3, timePeriod4,
            isShowLine1, isShowLine2, isShowLine3, isShowLine4
        )
    }

}
