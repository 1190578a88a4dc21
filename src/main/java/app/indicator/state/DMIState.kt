/*
 * Holds a period, a flag for showing ADXR and an active flag, serialized through Gson. copy()
 * builds an independent instance, and copyFrom() overwrites the two settings from another
 * DMIState.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DMIState(
    @SerializedName("isActive")
    @Expose
    override var isActive: Boolean = false,

    @SerializedName("timePeriod")
    @Expose
    var timePeriod: Int = 14,

    @SerializedName("isShowADXR")
    @Expose
    var isShowADXR: Boolean = false,
) : IndicatorStateBase
{
    // Returns false for null or a different runtime class. Otherwise it compares createHashCode
    // results for timePeriod and isShowADXR.
    override fun equals(other: Any?): Boolean
    {
        return if (other == null)
            false
        else
            (this.javaClass == other.javaClass) && this.hashCode() == other.hashCode()
    }

    override fun hashCode(): Int
    {
        return this.createHashCode(timePeriod, isShowADXR)
    }



    override fun copy(): DMIState
    {
        return DMIState(this.isActive, this.timePeriod, this.isShowADXR)
    }

    // States of any other type leave this object unchanged, and isActive is never copied.
    override fun copyFrom(state: IndicatorState2)
    {
        if (state is DMIState)
        {
            this.timePeriod = state.timePeriod
            this.isShowADXR = state.isShowADXR
        }
    }

    companion object
    {
        fun getDefault(isActive: Boolean = false) = DMIState(isActive, 14, false)

    }
}
