/*
 * Holds the settings of one SubTiState: an active flag, a period, whether an SMA line is shown and
 * that SMA's period. Gson reads and writes each field under the key in its SerializedName. The
 * companion's getDefault builds the preset, and copyFrom, copy, equals and hashCode move and
 * compare the same four values.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WillPRState(
    @SerializedName("isActive")
    @Expose
    override var isActive: Boolean = false,

    @SerializedName("timePeriod")
    @Expose
    var timePeriod: Int = 14,

    @SerializedName("isShowSMA")
    @Expose
    var isShowSMA: Boolean = true,

    @SerializedName("timePeriodSMA")
    @Expose
    var timePeriodSMA: Int = 5

) : SubTiState {
    companion object {

        /**
         * Returns the same 14 / true / 5 values as the constructor defaults, so only isActive
         * varies between default instances.
         */
        fun getDefault(isActive: Boolean = false): WillPRState {
            return WillPRState(
                isActive,
                14,
                true,
                5
            )
        }
    }

    /**
     * Copies the three parameter fields but leaves this instance's isActive unchanged. A state of
     * any other type is ignored with no error.
     */
    override fun copyFrom(state: TiState) {
        if (state is WillPRState) {
            timePeriod = state.timePeriod
            isShowSMA = state.isShowSMA
            timePeriodSMA = state.timePeriodSMA
        }
    }

    override fun equals(other: Any?): Boolean {
        // Equality compares isActive, timePeriod, isShowSMA and timePeriodSMA, the fields the
        // hash folds.
        return other is WillPRState && WillPRState::class.java.equals(other.javaClass) &&
            isActive == other.isActive &&
            timePeriod == other.timePeriod && isShowSMA == other.isShowSMA &&
            timePeriodSMA == other.timePeriodSMA
    }

    /**
     * isActive is not passed to createHashCode, so two states that differ only in isActive get the
     * same hash while equals still tells them apart.
     */
    override fun hashCode(): Int {
        return createHashCode(timePeriod, isShowSMA, timePeriodSMA)
    }

    override fun toString(): String {
        return "WillPRState(isActive=${this.isActive}, timePeriod=$timePeriod, isShowSMA=$isShowSMA, timePeriodSMA=$timePeriodSMA)"
    }

    /**
     * Unlike copyFrom, this also carries isActive into the new instance.
     */
    override fun copy(): WillPRState {
        return WillPRState(isActive, timePeriod, isShowSMA, timePeriodSMA)
    }
}
