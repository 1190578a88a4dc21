/*
 * Decides whether data may be written to cache. A code must be non-empty and not in a fixed
 * exclusion list. A time must fall outside hours 7 and 8 in GMT+8.
 */
package com.talrotia.library.utilities

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object CacheWriteUtil {
    private val gmt8Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"), Locale.CHINA)
    private val excludedCodes = listOf("17","65","75","87_US","81","37")

    @JvmStatic
    fun isValidCodeToWriteToCache(code:String?):Boolean {
        return if (code.isNullOrEmpty()) {
            false
        } else {
            // Matching ignores case, so "87_us" is excluded just like "87_US".
            excludedCodes.none { it.equals(code,true) }
        }
    }

    @JvmStatic
    fun isValidTimeToWriteToCache(): Boolean {
        return isValidTimeToWriteToCache(System.currentTimeMillis())
    }

    @JvmStatic
    fun isValidTimeToWriteToCache(time:Long): Boolean {
        // The one calendar is shared and mutable, so setting the time and reading the hour happen
        // under a single lock.
        val hour = synchronized(gmt8Calendar) {
            gmt8Calendar.timeInMillis = time
            gmt8Calendar[Calendar.HOUR_OF_DAY]
        }
        // Example: 07:30 GMT+8 gives hour 7, so false; 09:00 gives hour 9, so true.
        return !(hour in 7..8)
    }
}
