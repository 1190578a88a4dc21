package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The base class receives these values once, at construction. EMAState keeps its own private
 * copies, and its setters change only those, so the base fields keep their construction-time
 * values.
 */
data class EMAState(
    @SerializedName("isActive")
    @Expose
    private var isActive: Boolean = false,

    @SerializedName("timePeriod1")
    @Expose
    private var timePeriod1: Int = 10,

    @SerializedName("timePeriod2")
    @Expose
    private var timePeriod2: Int = 20,

    @SerializedName("timePeriod3")
    @Expose
    private var timePeriod3: Int = 50,

    @SerializedName("timePeriod4")
    @Expose
    private var timePeriod4: Int = 100,

    @SerializedName("isShowLine1")
    @Expose
    private var isShowLine1: Boolean = true,

    @SerializedName("isShowLine2")
    @Expose
    private var isShowLine2: Boolean = true,

    @SerializedName("isShowLine3")
    @Expose
    private var isShowLine3: Boolean = true,

    @SerializedName("isShowLine4")
    @Expose
    private var isShowLine4: Boolean = true,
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
     * Unlike the other states, this compares every field, isActive included, so toggling the
     * active flag changes equality.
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
     * Covers the same nine fields as equals, keeping the two consistent. Example: isActive true
     * (Boolean hash 1231), then timePeriod1 10, gives 31 * 1231 + 10 = 38171 before the next step.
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
     * Reads this class's flag; the base class's active field is never consulted through an
     * EMAState.
     */
    override fun isActive(): Boolean
    {
        return isActive
    }

    override fun setActive(active: Boolean)
    {
        this.isActive = active
    }


    /**
     * These overrides are needed: without them, callers would get the base copies, which the
     * setters below never update.
     */
    override fun getTimePeriod1() =  timePeriod1

    override fun getTimePeriod2() =  timePeriod2

    override fun getTimePeriod3() =  timePeriod3

    override fun getTimePeriod4() =  timePeriod4

    override fun isShowLine1() =  isShowLine1

    override fun isShowLine2() =  isShowLine2

    override fun isShowLine3() =  isShowLine3

    override fun isShowLine4() =  isShowLine4

    fun setTimePeriod1(timePeriod1: Int)
    {
        this.timePeriod1 = timePeriod1
    }

    fun setTimePeriod2(timePeriod2: Int)
    {
        this.timePeriod2 = timePeriod2
    }

    fun setTimePeriod3(timePeriod3: Int)
    {
        this.timePeriod3 = timePeriod3
    }

    fun setTimePeriod4(timePeriod4: Int)
    {
        this.timePeriod4 = timePeriod4
    }

    fun setShowLine1(showLine1: Boolean)
    {
        this.isShowLine1 = showLine1
    }

    fun setShowLine2(showLine2: Boolean)
    {
        this.isShowLine2 = showLine2
    }

    fun setShowLine3(showLine3: Boolean)
    {
        this.isShowLine3 = showLine3
    }

    fun setShowLine4(showLine4: Boolean)
    {
        this.isShowLine4 = showLine4
    }

    override fun copy(): EMAState
    {
        return EMAState(this.isActive, this.timePeriod1, this.timePeriod2, this.timePeriod3,
            this.timePeriod4, this.isShowLine1, this.isShowLine2, this.isShowLine3, this.isShowLine4
        )
    }

    /**
     * Copies periods and line flags from another EMAState; isActive is kept.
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
        // Must match the constructor defaults: 10, 20, 50, 100, with all lines shown.
        fun getDefault(isActive: Boolean = false) = EMAState(isActive, 10, 20, 50, 100,
            true, true, true, true
        )

    }
}
