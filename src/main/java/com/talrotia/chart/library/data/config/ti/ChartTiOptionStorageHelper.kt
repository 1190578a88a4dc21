/*
 * Saves and restores the user's main-chart and sub-chart indicator option lists as versioned JSON
 * strings in one private SharedPreferences file. Each nested helper builds its own Gson,
 * configured for polymorphic lists, and keeps its list under a separate preference key. save wraps
 * the list with version 1 and writes it. load reads it back and returns null for absent,
 * unparsable or other-version data.
 */
package com.talrotia.chart.library.data.config.ti

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import tioption.BollTiOption
import tioption.ColorTiOption
import tioption.EmaTiOption
import tioption.FillTiOption
import tioption.GridTiOption
import tioption.LineTiOption
import tioption.MaTiOption
import tioption.MainTiOption
import tioption.PeriodTiOption
import tioption.PointTiOption
import tioption.RangeTiOption
import tioption.ScaleTiOption
import tioption.StyleTiOption
import tioption.SubTiOption
import tioption.TextTiOption
import tioption.ToggleTiOption
import tioption.ValueTiOption
import java.io.Serializable

internal object ChartTiOptionStorageHelper {
    /**
     * Both nested helpers share this single preferences file and differ only in the key they use,
     * so saving one list never overwrites the other.
     */
    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("com.talrotia.chart.library.data.TI_OPTION", Context.MODE_PRIVATE)
    }

    object MainChartTiOptionStorageHelper {
        private fun createGson(): Gson {
            return GsonBuilder()
                .serializeNulls()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(
                    RuntimeTypeAdapterFactory.of(MainTiOption::class.java, "key")
                        .registerSubtype(MaTiOption::class.java, "SMA")
                        .registerSubtype(PeriodTiOption::class.java, "WMA")
                        .registerSubtype(EmaTiOption::class.java, "EMA")
                        .registerSubtype(BollTiOption::class.java, "BB")
                        .registerSubtype(StyleTiOption::class.java, "SAR")
                )
                .create()
        }

        /**
         * Returns null when nothing is stored or when the stored version is not 1. Parse
         * exceptions are not caught here but propagate to load.
         */
        private fun loadOptionList(context: Context): List<MainTiOption<*>>? {
            return getPreferences(context)
                .getString("MAIN_TI_OPTION", null)
                ?.also { json -> Log.d("MainChartTiOptionStorageHelper", "loaded: $json") }
                ?.let { json ->
                    createGson().fromJson(json, InternalData::class.java)
                }
                ?.takeIf { it.version == 1 }
                ?.mainTiOptionList
        }

        @JvmStatic
        fun load(context: Context): List<MainTiOption<*>>? {
            // runCatching turns any failure into null, so callers cannot tell corrupt data from
            // missing data and should fall back to defaults either way.
            return runCatching { loadOptionList(context) }.getOrNull()
        }

        @JvmStatic
        fun save(context: Context, mainTiOptionList: List<MainTiOption<*>>) {
            // The version is fixed at 1 to match the check in loadOptionList. Changing one without
            // the other makes every load return null.
            val json = createGson().toJson(InternalData(version = 1, mainTiOptionList = mainTiOptionList))
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so an immediate load already sees the new JSON.
            getPreferences(context)
                .edit()
                .putString("MAIN_TI_OPTION", json)
                .apply()
            Log.d("MainChartTiOptionStorageHelper", "saved: $json")
        }

        /**
         * JSON wrapper shape, for example {"version":1,"main_ti":[{"key":"SMA",...}]}, where each
         * element carries the "key" label that selects its subtype on load.
         */
        data class InternalData(
            @Expose @SerializedName("version") val version: Int,
            @Expose @SerializedName("main_ti") val mainTiOptionList: List<MainTiOption<*>>
        ) : Serializable
    }

    /**
     * Follows the same load/save flow as the main helper, but for SubTiOption lists stored under
     * "SUB_TI_OPTION" with its own ten-entry subtype table.
     */
    object SubChartTiOptionStorageHelper {
        private fun createGson(): Gson {
            return GsonBuilder()
                .serializeNulls()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(
                    RuntimeTypeAdapterFactory.of(SubTiOption::class.java, "key")
                        .registerSubtype(ColorTiOption::class.java, "DMI")
                        .registerSubtype(GridTiOption::class.java, "KDJ")
                        .registerSubtype(FillTiOption::class.java, "MACD")
                        .registerSubtype(LineTiOption::class.java, "OBV")
                        .registerSubtype(PointTiOption::class.java, "ROC")
                        .registerSubtype(TextTiOption::class.java, "RSI")
                        .registerSubtype(ToggleTiOption::class.java, "STC_FAST")
                        .registerSubtype(ValueTiOption::class.java, "STC_SLOW")
                        .registerSubtype(RangeTiOption::class.java, "VOL")
                        .registerSubtype(ScaleTiOption::class.java, "WILL_R")
                )
                .create()
        }

        /**
         * Yields null for a missing entry or a version other than 1. Parse errors reach load,
         * which turns them into null.
         */
        private fun loadOptionList(context: Context): List<SubTiOption<*>>? {
            return getPreferences(context)
                .getString("SUB_TI_OPTION", null)
                ?.also { json -> Log.d("SubChartTiOptionStorageHelper", "loaded: $json") }
                ?.let { json ->
                    createGson().fromJson(json, InternalData::class.java)
                }
                ?.takeIf { it.version == 1 }
                ?.subTiOptionList
        }

        @JvmStatic
        fun load(context: Context): List<SubTiOption<*>>? {
            return runCatching { loadOptionList(context) }.getOrNull()
        }

        @JvmStatic
        fun save(context: Context, subTiOptionList: List<SubTiOption<*>>) {
            // Must write the same version number that loadOptionList accepts.
            val json = createGson().toJson(InternalData(version = 1, subTiOptionList = subTiOptionList))
            getPreferences(context)
                .edit()
                .putString("SUB_TI_OPTION", json)
                .apply()
            Log.d("SubChartTiOptionStorageHelper", "saved: $json")
        }

        /**
         * Stored as {"version":1,"sub_ti":[...]}, where each element is tagged by "key".
         */
        data class InternalData(
            @Expose @SerializedName("version") val version: Int,
            @Expose @SerializedName("sub_ti") val subTiOptionList: List<SubTiOption<*>>
        ) : Serializable
    }
}
