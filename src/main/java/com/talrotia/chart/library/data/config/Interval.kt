/*
 * Lists the chart intervals and converts each one into a display pattern, a length in minutes and
 * milliseconds, a time offset, a server request code, a date parser and a time grouper. The
 * companion maps incoming field codes back to an interval. For each interval, "I" followed by its
 * server request code gives one of its field codes: for example MIN_15 sends "15" and matches
 * "I15", and DAY for an index sends "103" and matches "I103".
 */
package com.talrotia.chart.library.data.config

import chart.time.DayTimeGrouper
import chart.time.IntervalTimeGrouper
import chart.time.TimeGrouper
import chart.time.TimeZoneConfig
import java.text.SimpleDateFormat

enum class Interval {
    // Min
    MIN_1,
    MIN_3,
    MIN_5,
    MIN_15,
    MIN_30,
    MIN_60,

    // Day
    DAY,

    // Week
    WEEK,

    // Month
    MONTH,

    ;

    fun getDisplayTimePattern(): String {
        return when (this) {
            MIN_1, MIN_3, MIN_5, MIN_15, MIN_30, MIN_60 -> "HH:mm"
            DAY, WEEK -> "dd/MM/yyyy"
            MONTH -> "MM/yyyy"
        }
    }

    /**
     * MONTH falls into the else branch and gives 0, so getTime and getOffset also give 0 for
     * MONTH.
     */
    fun getMinutes(): Int {
        return when (this) {
            MIN_1 -> 1
            MIN_3 -> 3
            MIN_5 -> 5
            MIN_15 -> 15
            MIN_30 -> 30
            MIN_60 -> 60
            DAY -> 60 * 24
            WEEK -> 60 * 24 * 7
            else -> 0
        }
    }

    /**
     * The result is in milliseconds. WEEK gives five days, 432,000,000. MIN_5 gives its own
     * length, 300,000. DAY and MONTH give 0.
     */
    fun getOffset(): Long = when (this) {
        WEEK -> dayTime * 5
        DAY -> 0L
        else -> getTime()
    }

    /**
     * Day, week and month use fixed codes (with separate index codes); minute intervals send their minute count.
     */
    fun getServerRequestFormat(isIndex: Boolean): String = when (this) {
        // The codes 100 to 105 are the numeric parts of the day, week and month field constants
        // below.
        DAY -> if (isIndex) 103 else 100
        WEEK -> if (isIndex) 104 else 101
        MONTH -> if (isIndex) 105 else 102
        else -> getMinutes()
    }.toString()

    /**
     * MIN_60 gives 60 × 60,000 = 3,600,000, and DAY gives 86,400,000.
     */
    fun getTime(): Long = getMinutes() * minTime

    fun getTimeFormat(timeZoneType: TimeZoneConfig): SimpleDateFormat {
        // Minute intervals parse the hour and minute as well, for example "202401011530"; the
        // other intervals parse only the date.
        return timeZoneType.getSimpleDateFormat(if (isMin()) "yyyyMMddHHmm" else "yyyyMMdd")
    }

    fun getTimeGrouper(timeZoneType: TimeZoneConfig): TimeGrouper {
        // MONTH alone uses the day grouper. All other intervals, including WEEK, pass themselves
        // to the interval grouper.
        if (this == MONTH) {
            return DayTimeGrouper(timeZoneType)
        }
        return IntervalTimeGrouper(timeZoneType, this)
    }

    fun isDayWeekMonth(): Boolean = this == DAY || this == WEEK || this == MONTH

    /**
     * isMin and isDayWeekMonth split the nine entries between them with no overlap.
     */
    fun isMin(): Boolean {
        return this == MIN_1 ||
                this == MIN_3 ||
                this == MIN_5 ||
                this == MIN_15 ||
                this == MIN_30 ||
                this == MIN_60
    }

    companion object {
        /**
         * Each minute interval has three codes. Day, week and month each have a plain code, a US
         * code and an index code.
         */
        const val FIELD_1M_CHART = "I1"
        const val FIELD_1M_CHART_A = "I1A"
        const val FIELD_1M_CHART_US = "I1US"
        const val FIELD_3M_CHART = "I3"
        const val FIELD_3M_CHART_A = "I3A"
        const val FIELD_3M_CHART_US = "I3US"
        const val FIELD_5M_CHART = "I5"
        const val FIELD_5M_CHART_A = "I5A"
        const val FIELD_5M_CHART_US = "I5US"
        const val FIELD_15M_CHART = "I15"
        const val FIELD_15M_CHART_A = "I15A"
        const val FIELD_15M_CHART_US = "I15US"
        const val FIELD_30M_CHART = "I30"
        const val FIELD_30M_CHART_A = "I30A"
        const val FIELD_30M_CHART_US = "I30US"
        const val FIELD_60M_CHART = "I60"
        const val FIELD_60M_CHART_A = "I60A"
        const val FIELD_60M_CHART_US = "I60US"
        const val FIELD_DAY_CHART = "I100"
        const val FIELD_DAY_CHART_US = "I100US"
        const val FIELD_DAY_CHART_INDEX = "I103"
        const val FIELD_WEEK_CHART = "I101"
        const val FIELD_WEEK_CHART_US = "I101US"
        const val FIELD_WEEK_CHART_INDEX = "I104"
        const val FIELD_MONTH_CHART = "I102"
        const val FIELD_MONTH_CHART_US = "I102US"
        const val FIELD_MONTH_CHART_INDEX = "I105"

        /**
         * Millisecond units used by getTime and getOffset.
         */
        private const val minTime = 60 * 1000L
        private const val hourTime = 60 * minTime
        private const val dayTime = 24 * hourTime

        @JvmStatic
        fun getInterval(field: String?): Interval? {
            // The input is uppercased first, so "i5us" maps to MIN_5. A null or unknown field
            // returns null.
            return when (field?.uppercase()) {
                FIELD_1M_CHART, FIELD_1M_CHART_A, FIELD_1M_CHART_US -> MIN_1
                FIELD_3M_CHART, FIELD_3M_CHART_A, FIELD_3M_CHART_US -> MIN_3
                FIELD_5M_CHART, FIELD_5M_CHART_A, FIELD_5M_CHART_US -> MIN_5
                FIELD_15M_CHART, FIELD_15M_CHART_A, FIELD_15M_CHART_US -> MIN_15
                FIELD_30M_CHART, FIELD_30M_CHART_A, FIELD_30M_CHART_US -> MIN_30
                FIELD_60M_CHART, FIELD_60M_CHART_A, FIELD_60M_CHART_US -> MIN_60
                FIELD_DAY_CHART, FIELD_DAY_CHART_US, FIELD_DAY_CHART_INDEX -> DAY
                FIELD_WEEK_CHART, FIELD_WEEK_CHART_US, FIELD_WEEK_CHART_INDEX -> WEEK
                FIELD_MONTH_CHART, FIELD_MONTH_CHART_US, FIELD_MONTH_CHART_INDEX -> MONTH
                else -> null
            }
        }
    }
}
