/*
 * Stores chart option lists as JSON in one private SharedPreferences file. Two parallel helpers
 * handle them: main-chart lists of base type h_2 and sub-chart lists of base type p_2, each under
 * its own key. Every save wraps the list in an envelope carrying version 1. Every load rejects any
 * other version and returns null instead of throwing. Polymorphic elements survive the round trip
 * because each element is tagged with a "key" label that selects the concrete class when reading.
 */
package com.talrotia.library.chart_lib

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

import q3.a_2
import q3.c_2
import q3.d_2
import q3.e_2
import q3.f_2
import q3.h_2
import q3.i_2
import q3.j_2
import q3.k_2
import q3.l_2
import q3.m_2
import q3.n_2
import q3.o_2
import q3.p_2
import q3.q_2
import q3.r_2
import q3.s_2

object ChartTiOptionStorageHelper {

    private fun prefs(context: Context) =
        context.getSharedPreferences("com.talrotia.chart.library.data.TI_OPTION", Context.MODE_PRIVATE)

    object MainChartTiOptionStorageHelper {

        // A new Gson is built on every call. Only @Expose fields are serialized, and nulls are
        // written explicitly. The factory adds a "key" property to each element, so an m_2 element
        // is stored with "key":"SMA", and a stored "SMA" is read back as m_2.
        private fun gson() = GsonBuilder()
            .serializeNulls()
            .setLenient()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapterFactory(
                RuntimeTypeAdapterFactory
                    .of(h_2::class.java, "key")
                    .registerSubtype(m_2::class.java, "SMA")
                    .registerSubtype(r_2::class.java, "WMA")
                    .registerSubtype(d_2::class.java, "EMA")
                    .registerSubtype(a_2::class.java, "BB")
                    .registerSubtype(l_2::class.java, "SAR")
            ).create()

        @JvmStatic
        fun save(context: Context, mainTiOptionList: List<h_2<*>>) {
            // Version 1 must match the check in loadList, otherwise every saved list would load as
            // null.
            val data = InternalData(version = 1, mainTiOptionList = mainTiOptionList)
            val json = gson().toJson(data)
            // apply() replaces any earlier value in memory at once and writes to disk
            // asynchronously.
            prefs(context).edit().putString("MAIN_TI_OPTION", json).apply()
            Log.d("MainChartTiOptionStorageHelper", "saved: $json")
        }

        private fun loadList(context: Context): List<h_2<*>>? =
            prefs(context).getString("MAIN_TI_OPTION", null)?.let { json ->
                Log.d("MainChartTiOptionStorageHelper", "loaded: $json")
                // A stored string with any other version is treated like a missing one and yields
                // null.
                gson().fromJson(json, InternalData::class.java)
                    ?.takeIf { it.version == 1 }
                    ?.mainTiOptionList
            }

        @JvmStatic
        fun load(context: Context): List<h_2<*>>? =
            runCatching { loadList(context) }.getOrNull()

        // The serialized names are the stored JSON keys. Renaming the Kotlin properties keeps
        // saved data readable, but changing these strings does not.
        data class InternalData(
            @Expose
            @SerializedName("version")
            val version: Int,
            @Expose
            @SerializedName("main_ti")
            val mainTiOptionList: List<h_2<*>>
        ) : Serializable
    }

    object SubChartTiOptionStorageHelper {

        /**
         * Same setup as the main helper, but the base type is p_2 with ten labels, stored under
         * "sub_ti" in the SUB_TI_OPTION entry.
         */
        private fun gson() = GsonBuilder()
            .serializeNulls()
            .setLenient()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapterFactory(
                RuntimeTypeAdapterFactory
                    .of(p_2::class.java, "key")
                    .registerSubtype(c_2::class.java, "DMI")
                    .registerSubtype(e_2::class.java, "KDJ")
                    .registerSubtype(f_2::class.java, "MACD")
                    .registerSubtype(i_2::class.java, "OBV")
                    .registerSubtype(j_2::class.java, "ROC")
                    .registerSubtype(k_2::class.java, "RSI")
                    .registerSubtype(n_2::class.java, "STC_FAST")
                    .registerSubtype(o_2::class.java, "STC_SLOW")
                    .registerSubtype(q_2::class.java, "VOL")
                    .registerSubtype(s_2::class.java, "WILL_R")
            ).create()

        @JvmStatic
        fun save(context: Context, subTiOptionList: List<p_2<*>>) {
            // The version here must also stay in step with the check in this helper's loadList.
            val data = InternalData(version = 1, subTiOptionList = subTiOptionList)
            val json = gson().toJson(data)
            prefs(context).edit().putString("SUB_TI_OPTION", json).apply()
            Log.d("SubChartTiOptionStorageHelper", "saved: $json")
        }

        private fun loadList(context: Context): List<p_2<*>>? =
            prefs(context).getString("SUB_TI_OPTION", null)?.let { json ->
                Log.d("SubChartTiOptionStorageHelper", "loaded: $json")
                gson().fromJson(json, InternalData::class.java)
                    ?.takeIf { it.version == 1 }
                    ?.subTiOptionList
            }

        /**
         * As with the main helper, missing, outdated and unparseable data all come back as null.
         */
        @JvmStatic
        fun load(context: Context): List<p_2<*>>? =
            runCatching { loadList(context) }.getOrNull()

        data class InternalData(
            @Expose
            @SerializedName("version")
            val version: Int,
            @Expose
            @SerializedName("sub_ti")
            val subTiOptionList: List<p_2<*>>
        ) : Serializable
    }

}
