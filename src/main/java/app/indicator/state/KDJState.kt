/*
 * Holds the rsvDay, kDay and dDay periods, three line-visibility flags and an active flag,
 * serialized through Gson. equals() compares every property directly, while hashCode() passes the
 * six settings to createHashCode. copy() returns an independent instance, and copyFrom()
 * overwrites the settings from another KDJState.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class KDJState(
    @SerializedName("isActive")
    @Expose
    override var isActive: Boolean = false,

    @SerializedName("rsvDay")
    @Expose
    var rsvDay: Int = 9,

    @SerializedName("kDay")
    @Expose
    var kDay: Int = 3,

    @SerializedName("dDay")
    @Expose
    var dDay: Int = 3,

    @SerializedName("isShowK")
    @Expose
    var isShowK: Boolean = true,

    @SerializedName("isShowD")
    @Expose
    var isShowD: Boolean = true,

    @SerializedName("isShowJ")
    @Expose
    var isShowJ: Boolean = true,
) : IndicatorStateBase
{
    // Equality compares the fields hashCode() folds: the active flag, the three periods and the
    // three line flags.
    override fun equals(other: Any?): Boolean
    {
        // The other is KDJState test comes after the class check and smart-casts other so its
        // fields can be read. A null argument or a different class returns false before any field
        // is compared.
        return if (other == null)
            false
        else
            (this.javaClass == other.javaClass) && other is KDJState && this.isActive == other.isActive &&
                this.rsvDay == other.rsvDay && this.kDay == other.kDay && this.dDay == other.dDay &&
                this.isShowK == other.isShowK && this.isShowD == other.isShowD && this.isShowJ == other.isShowJ
    }

    override fun hashCode(): Int
    {
        return this.createHashCode(rsvDay, kDay, dDay, isShowK, isShowD, isShowJ)
    }



    override fun copy(): KDJState
    {
        return KDJState(this.isActive, this.rsvDay, this.kDay, this.dDay,
            this.isShowK, this.isShowD, this.isShowJ)
    }

    // Any argument that is not a KDJState leaves this object unchanged, and isActive is never
    // copied.
    override fun copyFrom(state: IndicatorState2)
    {
        if (state is KDJState)
        {
            this.rsvDay = state.rsvDay
            this.kDay = state.kDay
            this.dDay = state.dDay
            this.isShowK = state.isShowK
            this.isShowD = state.isShowD
            this.isShowJ = state.isShowJ
        }
    }


    companion object
    {
        // Matches the constructor defaults: periods 9, 3 and 3, with all three lines shown.
        fun getDefault(isActive: Boolean = false) = KDJState(isActive, 9, 3, 3, true, true, true)
    }
}
