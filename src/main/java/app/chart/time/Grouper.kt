/*
 * Maps a millisecond timestamp to the key of its group.
 */
package app.chart.time

interface Grouper {
    fun group(time: Long): Long
}
