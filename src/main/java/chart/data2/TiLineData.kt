/*
 * One chart point: a timestamp and a value, where filterLine uses NaN for missing times.
 */
package chart.data2

data class TiLineData(val time: Long, val value: Double)
