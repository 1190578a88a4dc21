/*
 * Holds four periods, four line-visibility flags and an active flag, serialized through Gson. It
 * subclasses MultiLineState but replaces the inherited equals and hashCode with versions that read
 * all nine properties, isActive included. copy() and copyFrom() move the values between instances:
 * copy() builds a new object, and copyFrom() overwrites an existing one.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The base class receives these values once, at construction; EMAState's own properties
 * override the base ones.
 */
data class EMAState(
    @SerializedName("isActive")
    @Expose
    override var isActive: Boolean = false,

    @SerializedName("timePeriod1")
    @Expose
    override var timePeriod1: Int = 10,

    @SerializedName("timePeriod2")
    @Expose
    override var timePeriod2: Int = 20,

    @SerializedName("timePeriod3")
    @Expose
    override var timePeriod3: Int = 50,

    @SerializedName("timePeriod4")
    @Expose
    override var timePeriod4: Int = 100,

    @SerializedName("isShowLine1")
    @Expose
    override var isShowLine1: Boolean = true,

    @SerializedName("isShowLine2")
    @Expose
    override var isShowLine2: Boolean = true,

    @SerializedName("isShowLine3")
    @Expose
    override var isShowLine3: Boolean = true,

    @SerializedName("isShowLine4")
    @Expose
    override var isShowLine4: Boolean = true,
) : MultiLineState(
    isActive,
    timePeriod1,
    timePeriod2,
    timePeriod3,
    timePeriod4,
    isShowLine1,
    isShowLine2,
    isShowLine3,
    isShowLine4){
    /**
     * Checks field by field, so two states are equal only when all nine values match. other must
     * be an EMAState, so an instance of any other MultiLineState subclass never matches.
     */
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is EMAState) return false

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
     * Folds each value with the usual multiply-by-31 step. With the defaults and isActive false,
     * result starts at 1237 (false.hashCode()), then 31*1237+10 = 38357, then 31*38357+20 =
     * 1189087. Later steps go past Int range and wrap silently.
     */
    override fun hashCode(): Int
    {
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

    /**
     * The new instance takes the current values, so later changes to either object do not reach
     * the other.
     */
    override fun copy(): EMAState
    {
        return EMAState(this.isActive, this.timePeriod1, this.timePeriod2, this.timePeriod3,
            this.timePeriod4, this.isShowLine1, this.isShowLine2, this.isShowLine3, this.isShowLine4
        )
    }

    /**
     * Copies the eight settings only from another EMAState. isActive stays as it is, and any other
     * state type is ignored.
     */
    override fun copyFrom(state: IndicatorState2)
    {
        if (state is EMAState)
        {
            this.timePeriod1 = state.timePeriod1
            this.timePeriod2 = state.timePeriod2
            this.timePeriod3 = state.timePeriod3
            this.timePeriod4 = state.timePeriod4
            this.isShowLine1 = state.isShowLine1
            this.isShowLine2 = state.isShowLine2
            this.isShowLine3 = state.isShowLine3
            this.isShowLine4 = state.isShowLine4
        }
    }

    companion object
    {
        // Gives the same values as the constructor defaults: periods 10, 20, 50 and 100, with all
        // four lines shown.
        fun getDefault(isActive: Boolean = false) = EMAState(isActive, 10, 20, 50, 100,
            true, true, true, true
        )

    }
}
