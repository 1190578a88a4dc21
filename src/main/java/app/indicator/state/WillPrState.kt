/*
 * Stores the configuration of one indicator: an active flag, a time period, and an optional
 * moving-average overlay with its own period. Each field has a Gson name for JSON, and getDefault
 * builds the same values as the constructor defaults. copy clones all four fields, whereas
 * copyFrom brings over only the three settings.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WillPrState(
    isActive_: Boolean = false,
    timePeriod_: Int = 14,
    isShowSMA_: Boolean = true,
    timePeriodSMA_: Int = 5
) : IndicatorStateBase {
    @Expose
    @SerializedName("isActive")
    override var isActive: Boolean = isActive_

    @Expose
    @SerializedName("timePeriod")
    var timePeriod: Int = timePeriod_

    @Expose
    @SerializedName("isShowSMA")
    var isShowSMA: Boolean = isShowSMA_

    @Expose
    @SerializedName("timePeriodSMA")
    var timePeriodSMA: Int = timePeriodSMA_

    companion object {
        fun getDefault(isActive: Boolean = false): WillPrState {
            return WillPrState(isActive, 14, true, 5)
        }
    }

    override fun copyFrom(state: IndicatorState2) {
        // Mismatched state types are skipped silently, and the receiver keeps its own isActive.
        if (state !is WillPrState) return
        timePeriod = state.timePeriod
        isShowSMA = state.isShowSMA
        timePeriodSMA = state.timePeriodSMA
    }

    fun createHashCode(vararg os: Any?): Int {
        // Forwards the values, spread as a vararg, to the createHashCode reached through
        // IndicatorState2.
        return (this as IndicatorState2).createHashCode(*os)
    }

    /**
     * Equality compares the same fields as hashCode: isActive and the three settings.
     */
    override fun equals(other: Any?): Boolean {
        // Comparing Java classes first makes a null or subclass argument return false before any
        // field is read.
        return WillPrState::class.java == other?.javaClass && other is WillPrState &&
            this.isActive == other.isActive &&
            this.timePeriod == other.timePeriod &&
            this.isShowSMA == other.isShowSMA &&
            this.timePeriodSMA == other.timePeriodSMA
    }

    /**
     * Only the three settings feed the hash, so toggling isActive leaves it unchanged.
     */
    override fun hashCode(): Int {
        return createHashCode(
            this.timePeriod,
            this.isShowSMA,
            this.timePeriodSMA
        )
    }

    override fun toString(): String {
        return "WillPRState(isActive=$isActive, timePeriod=$timePeriod, isShowSMA=$isShowSMA, timePeriodSMA=$timePeriodSMA)"
    }

    override fun copy(): WillPrState {
        return WillPrState(isActive, timePeriod, isShowSMA, timePeriodSMA)
    }

}
