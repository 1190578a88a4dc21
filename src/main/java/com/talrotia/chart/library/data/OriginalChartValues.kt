/*
 * Holds one chart bar of time, open, high, low, close and volume, which Gson reads and writes
 * under the serialized names shown. A NaN price or a zero volume marks a field with no value. The
 * secondary constructors leave the unset prices as NaN, and the copy constructor copies all six
 * fields.
 */
package com.talrotia.chart.library.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Objects
import kotlin.comparisons.maxOf
import kotlin.comparisons.minOf

data class OriginalChartValues(
    @SerializedName("time")
    @Expose
    private var _time: Long = 0L,

    @SerializedName("open")
    @Expose
    var open: Double = Double.NaN,

    @SerializedName("high")
    @Expose
    var high: Double = Double.NaN,

    @SerializedName("low")
    @Expose
    var low: Double = Double.NaN,

    @SerializedName("close")
    @Expose
    var close: Double = Double.NaN,

    @SerializedName("volume")
    @Expose
    var volume: Long = 0L,

    ) : Serializable {

    var time: Long
        get() = _time
        set(value) {
            _time = value
        }

    constructor(_time: Long) : this(_time, Double.NaN, Double.NaN, Double.NaN, Double.NaN, 0)

    constructor(_time: Long, _close: Double) : this(_time, Double.NaN, Double.NaN, Double.NaN, _close, 0)

    constructor(other: OriginalChartValues) : this(other.time, other.open, other.high, other.low, other.close, other.volume)

    override fun equals(other: Any?): Boolean {
        // Doubles are compared with equals rather than ==, so NaN matches NaN and two empty bars
        // with the same time are equal; this agrees with the boxed hashing in hashCode.
        val p = other as? OriginalChartValues ?: return false
        return p.time == time
                && p.open.equals(open)
                && p.high.equals(high)
                && p.low.equals(low)
                && p.close.equals(close)
                && p.volume == volume
    }

    fun getMax(): Double {
        // Returns NaN if any price is NaN. A bar built with only a time and a close of 5.0
        // therefore gives NaN here, not 5.0.
        return maxOf(open, high, low, close)
    }

    fun getMin(): Double {
        return minOf(open, high, low, close)
    }

    override fun hashCode(): Int {
        return Objects.hash(time, open, high, low, close, volume)
    }

    fun isPlaceholder(): Boolean {
        // The time is ignored. A bar from the one-argument constructor counts as empty, but one
        // from the two-argument constructor with a real close does not.
        return listOf(open, high, low, close).all { it.isNaN() } && volume == 0L
    }

    override fun toString(): String {
        return "$time|$open|$high|$low|$close|$volume"
    }
}
