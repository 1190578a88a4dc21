/*
 * Holds two periods, a diff value and an active flag, serialized through Gson. equals() compares
 * every property directly, while hashCode() passes timePeriod1, timePeriod2 and diff to
 * createHashCode. copy() creates an independent instance, and copyFrom() overwrites the settings.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MACDState(
    @SerializedName("isActive")
    @Expose
    override var isActive: Boolean = false,

    @SerializedName("timePeriod1")
    @Expose
    var timePeriod1: Int = 12,

    @SerializedName("timePeriod2")
    @Expose
    var timePeriod2: Int = 26,

    @SerializedName("diff")
    @Expose
    var diff: Int = 9,
) : IndicatorStateBase
{
    // Equality compares the active flag, the two periods and diff, the fields hashCode() folds.
    override fun equals(other: Any?): Boolean
    {
        // The other is MACDState check smart-casts other so its fields can be read. A null
        // argument or a different runtime class yields false.
        return if (other == null)
            false
        else
            (this.javaClass == other.javaClass) && other is MACDState && this.isActive == other.isActive &&
                this.timePeriod1 == other.timePeriod1 && this.timePeriod2 == other.timePeriod2 &&
                this.diff == other.diff
    }

    override fun hashCode(): Int
    {
        return this.createHashCode(timePeriod1, timePeriod2, diff)
    }



    override fun copy(): MACDState
    {
        return MACDState(this.isActive, this.timePeriod1, this.timePeriod2, this.diff)
    }

    // Only another MACDState is copied from; isActive keeps its own value.
    override fun copyFrom(state: IndicatorState2)
    {
        if (state is MACDState)
        {
            this.timePeriod1 = state.timePeriod1
            this.timePeriod2 = state.timePeriod2
            this.diff = state.diff
        }
    }


    companion object
    {
        // Same as the constructor defaults: 12, 26 and 9.
        fun getDefault(isActive: Boolean = false) = MACDState(isActive, 12, 26, 9)
    }
}
