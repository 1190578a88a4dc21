/*
 * Persists chart display choices in one private SharedPreferences file and reads them back with
 * defaults. The save methods write with apply(), so the disk write is asynchronous, while the
 * getters read the in-memory preferences. Each call looks up the preferences by name instead of
 * holding a reference.
 */
package app.chart

import android.content.Context
import android.content.SharedPreferences
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.library.android.mq.chart.USTradePeriod
import com.google.errorprone.annotations.Keep

@Keep
object ChartPreferences {
    fun getSharedPreference(context: Context): SharedPreferences {
        val preferenceName = "chartParameterForPref"
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun saveShape(context: Context, shape: Shape) {
        getSharedPreference(context).edit()
            .putString("whichChartMainTypeSelect", shape.key)
            .apply()
    }

    @JvmStatic
    fun getShape(context: Context): Shape {
        // Shapes are stored by key. A missing entry defaults to the candlestick key, and a key
        // that Shape.getShape cannot resolve also falls back to CANDLE_STICK.
        return Shape.getShape(getSharedPreference(context).getString("whichChartMainTypeSelect", Shape.CANDLE_STICK.key)) ?: Shape.CANDLE_STICK
    }

    @JvmStatic
    fun saveInterval(context: Context, interval: String) {
        getSharedPreference(context).edit()
            .putString("whichTIIntervalChartSelect", interval)
            .apply()
    }

    @JvmStatic
    fun getInterval(context: Context, default: String): String {
        return getSharedPreference(context).getString("whichTIIntervalChartSelect", default)
            ?: default
    }

    @JvmStatic
    fun saveTradePeriod(context: Context, tradePeriod: USTradePeriod) {
        getSharedPreference(context).edit()
            .putInt("whichTradePeriodSelect", tradePeriod.key)
            .apply()
    }

    @JvmStatic
    fun getTradePeriod(context: Context): USTradePeriod {
        return USTradePeriod.getTradePeriod(getSharedPreference(context).getInt("whichTradePeriodSelect", USTradePeriod.CORE.key))
    }

    @JvmStatic
    fun getSubTiList(context: Context): List<String> {
        val subTiList = getSharedPreference(context).getString("whichChartDownTiSelectOld", null)
        // The stored value is one comma-separated string, so "a,b" gives [a, b]. Null or empty
        // gives an empty list, and the parts are not trimmed.
        return subTiList?.takeIf { it.isNotEmpty() }?.split(",")
            ?: emptyList()
    }

    @JvmStatic
    fun getMainTiList(context: Context): String {
        return getSharedPreference(context).getString("whichChartUpTiSelect",null) ?: ""
    }
}
