/*
 * Holds a period, a deviation multiplier and an active flag, serialized through Gson under the
 * names shown. copy() returns a new instance with the same values, while copyFrom() overwrites the
 * two settings in place.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BBState(
    @SerializedName("isActive")
    @Expose
    override var isActive: Boolean = false,

    @SerializedName("timePeriod")
    @Expose
    var timePeriod: Int = 20,

    @SerializedName("standardDeviation")
    @Expose
    var standardDeviation: Double = 2.0,
) : IndicatorState
{
    // A null or a different runtime class is never equal. Otherwise equality depends only on
    // createHashCode giving the same result for timePeriod and standardDeviation.
    override fun equals(other: Any?): Boolean
    {
        return if (other == null)
            false
        else
            (this.javaClass == other.javaClass) && this.hashCode() == other.hashCode()
    }

    override fun hashCode(): Int
    {
        return this.createHashCode(timePeriod, standardDeviation)
    }



    override fun copy(): BBState
    {
        return BBState(this.isActive, this.timePeriod, this.standardDeviation)
    }

    // Only copies from another BBState; any other state is ignored. isActive keeps its own value
    // either way.
    override fun copyFrom(state: IndicatorState2)
    {
        if (state is BBState)
        {
            this.timePeriod = state.timePeriod
            this.standardDeviation = state.standardDeviation
        }
    }


    companion object
    {
        fun getDefault(isActive: Boolean = false) = BBState(isActive, 20, 2.0)
    }

}
