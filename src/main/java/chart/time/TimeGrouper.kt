/*
 * Contract that maps a millisecond timestamp to its group key, where a day is 86,400,000 ms.
 */
package chart.time

interface TimeGrouper {
    fun getDayTime(): Long = 86400000L

    fun group(time: Long): Long
}
