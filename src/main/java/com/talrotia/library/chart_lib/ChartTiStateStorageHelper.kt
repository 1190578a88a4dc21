package com.talrotia.library.chart_lib

import android.content.Context
import android.content.SharedPreferences
import app.model.AdxrState
import app.model.AreaState
import app.model.CandleState
import app.model.CciState
import app.model.ChartState
import app.model.DiffState
import app.model.FourLineState
import app.model.MacdState
import app.model.MaState
import app.model.MainTiState
import app.model.RsiState
import app.model.SmaState
import app.model.SmaState2
import app.model.StateM
import app.model.StateN
import app.model.SubTiState
import app.model.WillPRState
import indicator.AdxrIndicator
import chart.indicator.BollingerBandsIndicator
import indicator.CciIndicator
import indicator.DiffIndicator
import chart.indicator.EmaIndicator
import indicator.FourLineIndicator
import indicator.MaIndicator
import chart.indicator.MacdIndicator
import chart.indicator.RsiIndicator
import chart.indicator.SarIndicator
import chart.indicator.SmaIndicator
import indicator.StateMIndicator
import indicator.StateNIndicator
import indicator.WillPRIndicator
import chart.indicator.WmaIndicator
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import logging.Logger2
import java.io.Serializable

/**
 * Persists the sub and main technical-indicator states as versioned JSON in one private
 * preferences file, with a separate key for each list.
 */
object ChartTiStateStorageHelper {
    private const val SUB_TI_OPTION = "SUB_TI_OPTION"
    private const val MAIN_TI_OPTION = "MAIN_TI_OPTION"
    private const val PREF_NAME = "com.talrotia.chart.library.data.TI_OPTION"

    private fun getOptionPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }


    object SubTiStatesStorageHelper {
        private const val VERSION = 1

        @JvmStatic
        fun load(context: Context): List<SubTiState>? {
            // Returns null when nothing is saved, when the stored version differs or when parsing
            // throws. Callers cannot tell these cases apart.
            return kotlin.runCatching {
                val gson = createGson()
                val optionPreferences = getOptionPreferences(context)
                val loadedString =
                    optionPreferences.getString(SUB_TI_OPTION, null) ?: return@runCatching null
                Logger2.appLogger.i("loaded: $loadedString")
                gson.fromJson(loadedString, InternalData::class.java)?.takeIf {
                    // Data of another version is dropped, not migrated, so bumping VERSION
                    // discards every saved list.
                    it.version == VERSION
                }?.subTiStates
            }.getOrNull()
        }

        @JvmStatic
        fun save(context: Context, subTiStates: List<SubTiState>) {
            // Unlike load, this is not wrapped in runCatching, so an exception from toJson reaches
            // the caller.
            val gson = createGson()
            val originStr = gson.toJson(
                InternalData(
                    version = VERSION,
                    subTiStates = subTiStates,
                ),
            )
            // apply() writes to disk asynchronously, but getString in this process sees the new
            // value at once.
            getOptionPreferences(context).edit().putString(SUB_TI_OPTION, originStr).apply()
            Logger2.appLogger.i("saved: $originStr")
        }

        internal data class InternalData(
            @Expose @SerializedName("version") val version: Int,
            @Expose @SerializedName("sub_ti") val subTiStates: List<SubTiState>
        ) : Serializable


        /**
         * Each state is written with a "key" property holding its indicator key and is read back
         * by that label. Changing a label or removing a subtype can stop previously saved lists
         * from loading.
         */
        private fun createGson(): Gson =
            GsonBuilder()
                .serializeNulls()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(
                    RuntimeTypeAdapterFactory.of(
                        SubTiState::class.java, "key"
                    ).registerSubtype(
                        AdxrState::class.java, AdxrIndicator.key
                    ).registerSubtype(
                        CciState::class.java, CciIndicator.key
                    ).registerSubtype(
                        DiffState::class.java, DiffIndicator.key
                    ).registerSubtype(
                        MaState::class.java, MaIndicator.key
                    ).registerSubtype(
                        MacdState::class.java, MacdIndicator.key
                    ).registerSubtype(
                        RsiState::class.java, RsiIndicator.key
                    ).registerSubtype(
                        StateM::class.java, StateMIndicator.key
                    ).registerSubtype(
                        StateN::class.java, StateNIndicator.key
                    ).registerSubtype(
                        SmaState::class.java, SmaIndicator.key
                    ).registerSubtype(
                        WillPRState::class.java, WillPRIndicator.key
                    ),
                )
                .create()
    }

    object MainTiStatesStorageHelper {
        private const val VERSION = 1

        @JvmStatic
        fun load(context: Context): List<MainTiState>? {
            // Any exception from reading or parsing yields null.
            return kotlin.runCatching {
                loadStates(context)
            }.getOrNull()
        }

        @JvmStatic
        fun save(context: Context, mainTiStates: List<MainTiState>) {
            val gson = createGson()
            val originStr = gson.toJson(
                InternalData(
                    version = VERSION,
                    mainTiStates = mainTiStates,
                ),
            )
            getOptionPreferences(context).edit().putString(MAIN_TI_OPTION, originStr).apply()
            Logger2.appLogger.i("saved: $originStr")
        }

        internal data class InternalData(
            @Expose @SerializedName("version") val version: Int,
            @Expose @SerializedName("main_ti") val mainTiStates: List<MainTiState>
        ) : Serializable

        /**
         * Uses the same scheme as the sub list, with "key" labels taken from the paired indicator
         * keys. Load and save must both use this one factory.
         */
        private fun createGson(): Gson =
            GsonBuilder()
                .serializeNulls()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(
                    RuntimeTypeAdapterFactory.of(
                        MainTiState::class.java, "key"
                    ).registerSubtype(
                        FourLineState::class.java, FourLineIndicator.key
                    ).registerSubtype(
                        SmaState2::class.java, WmaIndicator.key
                    ).registerSubtype(
                        CandleState::class.java, EmaIndicator.key
                    ).registerSubtype(
                        AreaState::class.java, BollingerBandsIndicator.key
                    ).registerSubtype(
                        ChartState::class.java, SarIndicator.key
                    )
                    ,
                )
                .create()

        private fun loadStates(context: Context): List<MainTiState>? {
            val gson = createGson()
            val loadedString = getOptionPreferences(context)
                .getString(MAIN_TI_OPTION, null) ?: return null
            Logger2.appLogger.i("loaded: $loadedString")
            return gson.fromJson(loadedString, InternalData::class.java)?.takeIf {
                it.version == VERSION
            }?.mainTiStates
        }
    }
}
