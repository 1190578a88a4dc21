/*
 * Persists two lists of chart technical-indicator states as versioned JSON in one private
 * SharedPreferences file, with one entry for sub-chart indicators and one for main-chart
 * indicators. Each nested helper builds its own Gson with a RuntimeTypeAdapterFactory that writes
 * a "key" field naming the concrete state class, so a polymorphic list can be read back as the
 * right subtypes. Loading returns null when nothing was saved, when the stored version differs
 * from VERSION, or when parsing throws. Saving overwrites the entry, and only fields marked with
 * Expose are written.
 */
package com.talrotia.library.chart_lib

import app.indicator.state.BBState
import app.indicator.state.DMIState
import app.indicator.state.EMAState
import app.indicator.state.IndicatorState
import app.indicator.state.IndicatorStateBase
import app.indicator.state.KDJState
import app.indicator.state.MACDState
import app.indicator.state.ObvState
import app.indicator.state.RocState
import app.indicator.state.RsiState
import app.indicator.state.SarState
import app.indicator.state.SmaState
import app.indicator.state.StcFastState
import app.indicator.state.StcSlowState
import app.indicator.state.VolState
import app.indicator.state.WillPrState
import app.indicator.state.WmaState

import android.content.Context
import android.content.SharedPreferences
import chart.indicator2.BollingerBandsIndicator
import chart.indicator2.DmiIndicator
import chart.indicator2.EmaIndicator
import chart.indicator2.KdjIndicator
import chart.indicator2.MacdIndicator
import chart.indicator2.ObvIndicator
import chart.indicator2.RocIndicator
import chart.indicator2.RsiIndicator
import chart.indicator2.SarIndicator
import chart.indicator2.SmaIndicator
import chart.indicator2.StcFastIndicator
import chart.indicator2.StcSlowIndicator
import chart.indicator2.VolIndicator
import chart.indicator2.WillRIndicator
import chart.indicator2.WmaIndicator
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import logging.Logger2
import java.io.Serializable

object ChartTiStateStorageHelper {
    private const val SUB_TI_OPTION = "SUB_TI_OPTION"
    private const val MAIN_TI_OPTION = "MAIN_TI_OPTION"
    /**
     * Both entries share this single preferences file and are kept apart only by the SUB_TI_OPTION
     * and MAIN_TI_OPTION keys.
     */
    private const val PREF_NAME = "com.talrotia.chart.library.data.TI_OPTION"

    private fun getOptionPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }


    object SubTiStatesStorageHelper {
        /**
         * If this is raised, load ignores previously saved data and returns null; nothing is
         * migrated.
         */
        private const val VERSION = 1

        @JvmStatic
        fun load(context: Context): List<IndicatorStateBase>? {
            // Malformed JSON, or a "key" label with no registered subtype, becomes null instead of
            // an exception.
            return kotlin.runCatching {
                val gson = createGson()
                val optionPreferences = getOptionPreferences(context)
                val loadedString =
                    optionPreferences.getString(SUB_TI_OPTION, null) ?: return@runCatching null
                Logger2.i("loaded: $loadedString")
                // Data saved under another version number is dropped here; for example, a stored
                // version of 1 read while VERSION is 2 gives null.
                gson.fromJson(loadedString, InternalData::class.java)?.takeIf {
                    it.version == VERSION
                }?.subTiStates
            }.getOrNull()
        }

        @JvmStatic
        fun save(context: Context, subTiStates: List<IndicatorStateBase>) {
            val gson = createGson()
            val originStr = gson.toJson(
                InternalData(
                    version = VERSION,
                    subTiStates = subTiStates,
                ),
            )
            // apply updates the in-memory preferences at once and writes to disk later, so a load
            // immediately afterwards already sees the new string.
            getOptionPreferences(context).edit().putString(SUB_TI_OPTION, originStr).apply()
            Logger2.i("saved: $originStr")
        }

        /**
         * Both fields need Expose because exclusion is enabled, and SerializedName fixes the
         * stored JSON names, giving a shape like a version number plus a "sub_ti" array of objects
         * that each carry a "key" label.
         */
        internal data class InternalData(
            @Expose @SerializedName("version") val version: Int,
            @Expose @SerializedName("sub_ti") val subTiStates: List<IndicatorStateBase>
        ) : Serializable


        /**
         * Maps each sub-chart state class to its indicator's key as the type label; a state
         * missing from this table cannot be saved or loaded.
         */
        private fun createGson(): Gson =
            GsonBuilder()
                .serializeNulls()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(
                    RuntimeTypeAdapterFactory.of(
                        IndicatorStateBase::class.java, "key"
                    ).registerSubtype(
                        DMIState::class.java, DmiIndicator.key
                    ).registerSubtype(
                        KDJState::class.java, KdjIndicator.key
                    ).registerSubtype(
                        MACDState::class.java, MacdIndicator.key
                    ).registerSubtype(
                        ObvState::class.java, ObvIndicator.key
                    ).registerSubtype(
                        RocState::class.java, RocIndicator.key
                    ).registerSubtype(
                        RsiState::class.java, RsiIndicator.key
                    ).registerSubtype(
                        StcFastState::class.java, StcFastIndicator.key
                    ).registerSubtype(
                        StcSlowState::class.java, StcSlowIndicator.key
                    ).registerSubtype(
                        VolState::class.java, VolIndicator.key
                    ).registerSubtype(
                        WillPrState::class.java, WillRIndicator.key
                    ),
                )
                .create()
    }

    /**
     * Mirrors the sub-chart helper with its own preference key, version, JSON field name and
     * subtype table, so each list can change version without touching the other.
     */
    object MainTiStatesStorageHelper {
        private const val VERSION = 1

        @JvmStatic
        fun load(context: Context): List<IndicatorState>? {
            // loadStates already returns null for a missing entry or a version mismatch, and this
            // catch also turns parse errors into null.
            return kotlin.runCatching {
                loadStates(context)
            }.getOrNull()
        }

        @JvmStatic
        fun save(context: Context, mainTiStates: List<IndicatorState>) {
            val gson = createGson()
            val originStr = gson.toJson(
                InternalData(
                    version = VERSION,
                    mainTiStates = mainTiStates,
                ),
            )
            getOptionPreferences(context).edit().putString(MAIN_TI_OPTION, originStr).apply()
            Logger2.i("saved: $originStr")
        }

        internal data class InternalData(
            @Expose @SerializedName("version") val version: Int,
            @Expose @SerializedName("main_ti") val mainTiStates: List<IndicatorState>
        ) : Serializable

        /**
         * Registers only the main-chart state classes, so a sub-chart state saved in this list
         * would fail to serialise.
         */
        private fun createGson(): Gson =
            GsonBuilder()
                .serializeNulls()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(
                    RuntimeTypeAdapterFactory.of(
                        IndicatorState::class.java, "key"
                    ).registerSubtype(
                        SmaState::class.java, SmaIndicator.key
                    ).registerSubtype(
                        WmaState::class.java, WmaIndicator.key
                    ).registerSubtype(
                        EMAState::class.java, EmaIndicator.key
                    ).registerSubtype(
                        BBState::class.java, BollingerBandsIndicator.key
                    ).registerSubtype(
                        SarState::class.java, SarIndicator.key
                    )
                    ,
                )
                .create()

        private fun loadStates(context: Context): List<IndicatorState>? {
            val gson = createGson()
            val loadedString = getOptionPreferences(context)
                .getString(MAIN_TI_OPTION, null) ?: return null
            Logger2.i("loaded: $loadedString")
            return gson.fromJson(loadedString, InternalData::class.java)?.takeIf {
                it.version == VERSION
            }?.mainTiStates
        }
    }
}
