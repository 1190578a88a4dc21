/*
 * Holds the settings of one indicator: an active flag, a time period, and whether a moving average
 * with its own period is drawn over it. Each field carries a Gson name for JSON. copy duplicates
 * all four fields, while copyFrom carries over only the three settings and leaves isActive alone.
 */
package app.indicator.state

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VolState(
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
        /**
         * Outside the class the period can change only through the constructor or copyFrom.
         */
        private set

    @Expose
    @SerializedName("isShowSMA")
    var isShowSMA: Boolean = isShowSMA_

    @Expose
    @SerializedName("timePeriodSMA")
    var timePeriodSMA: Int = timePeriodSMA_

    companion object {
        fun getDefault(isActive: Boolean = false): VolState {
            return VolState(isActive, 14, true, 5)
        }
    }

    override fun copyFrom(state: IndicatorState2) {
        // A state of any other class is ignored without error, and isActive is never copied.
        if (state !is VolState) return
        timePeriod = state.timePeriod
        isShowSMA = state.isShowSMA
        timePeriodSMA = state.timePeriodSMA
    }

    fun createHashCode(vararg os: Any?): Int {
        return (this as IndicatorState2).createHashCode(*os)
    }

    /**
     * Compares isActive and the three settings, the fields hashCode folds.
     */
    override fun equals(other: Any?): Boolean {
        // The exact class check rejects null and subclasses, and the is test then smart-casts
        // other for the field reads.
        return VolState::class.java == other?.javaClass && other is VolState &&
            this.isActive == other.isActive &&
            this.timePeriod == other.timePeriod &&
            this.isShowSMA == other.isShowSMA &&
            this.timePeriodSMA == other.timePeriodSMA
    }

    /**
     * isActive is left out, so two states that differ only there share a hash but are not equal.
     */
    override fun hashCode(): Int {
        return createHashCode(
            this.timePeriod,
            this.isShowSMA,
            this.timePeriodSMA
        )
    }

    override fun toString(): String {
        return "VOLState(isActive=$isActive, timePeriod=$timePeriod, isShowSMA=$isShowSMA, timePeriodSMA=$timePeriodSMA)"
    }

    override fun copy(): VolState {
        return VolState(isActive, timePeriod, isShowSMA, timePeriodSMA)
    }

}
