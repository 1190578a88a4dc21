/*
 * Reads and writes the chart's display choices in one private SharedPreferences file: shape,
 * interval, trade period and technical-indicator lists. Every getter falls back to a fixed or
 * caller-given default when nothing is stored. Saves use apply(), so the in-memory values change
 * at once and the disk write happens in the background. Getters therefore see a new value right
 * after a save. The indicator lists are only read here.
 */
package com.talrotia.library.android.util

import android.content.Context
import android.content.SharedPreferences

import com.talrotia.chart.library.data.config.Shape
import com.talrotia.library.android.mq.chart.USTradePeriod
import com.google.errorprone.annotations.Keep

@Keep
object ChartSettingUtil {

    /**
     * The stored key, or the candlestick key if none is stored, is mapped through Shape.getShape;
     * a null from that lookup also falls back to candlestick.
     */
    @JvmStatic
    fun getShape(context: Context) = getSharedPreference(context)
        .getString("whichChartMainTypeSelect", Shape.CANDLE_STICK.key)
        .let { Shape.getShape(it) } ?: Shape.CANDLE_STICK

    @JvmStatic
    fun getInterval(context: Context, default: String) =
        getSharedPreference(context).getString("whichTIIntervalChartSelect", default)
            ?: default

    @JvmStatic
    fun getMainTiList(context: Context) =
        getSharedPreference(context).getString("whichChartUpTiSelect", null) ?: ""

    /**
     * A missing or empty value gives an empty list rather than [""]; "a,b" gives ["a", "b"].
     */
    @JvmStatic
    fun getSubTiList(context: Context) =
        getSharedPreference(context).getString("whichChartDownTiSelectOld", null)
            ?.let { it.ifEmpty { null } }?.split(",")
            ?: listOf()

    /**
     * Stored as the enum's int key, with CORE's key as the default, and mapped back through
     * USTradePeriod.getTradePeriod.
     */
    @JvmStatic
    fun getTradePeriod(context: Context) =
        getSharedPreference(context).getInt(
            "whichTradePeriodSelect",
            USTradePeriod.CORE.key
        ).let { USTradePeriod.getTradePeriod(it) }

    @JvmStatic
    fun saveShape(context: Context, shape: Shape) {
        getSharedPreference(context).edit().putString(
            "whichChartMainTypeSelect",
            shape.key
        ).apply()
    }

    @JvmStatic
    fun saveInterval(context: Context, interval: String) {
        getSharedPreference(context).edit().putString(
            "whichTIIntervalChartSelect",
            interval
        ).apply()
    }

    @JvmStatic
    fun saveTradePeriod(context: Context, tradePeriod: USTradePeriod) {
        getSharedPreference(context).edit().putInt(
            "whichTradePeriodSelect",
            tradePeriod.key
        ).apply()
    }

    fun getSharedPreference(context: Context): SharedPreferences {
        return context.getSharedPreferences("chartParameterForPref", Context.MODE_PRIVATE)
    }
}
