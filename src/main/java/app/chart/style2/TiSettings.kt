/*
 * Keeps two ordered lists of chart indicator states, five for the main chart and ten for the sub
 * chart, and loads or saves them through ChartTiStateStorageHelper. When storage has no list, a
 * load first moves legacy SharedPreferences values into both lists, saves both, and then loads
 * again, falling back to copies of the defaults. The migration looks up states by list position
 * and casts each one to a fixed type, so the constructor lists must keep the order built in
 * getDefaultTiSettings. Migration writes into the held default objects themselves, so any later
 * default copies carry the migrated values.
 */
package app.chart.style2

import android.content.Context
import app.indicator.state.BBState
import app.indicator.state.DMIState
import app.indicator.state.EMAState
import app.indicator.state.IndicatorState
import app.indicator.state.IndicatorState2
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
import com.talrotia.library.android.util.ChartSettingUtil
import com.talrotia.library.chart_lib.ChartTiStateStorageHelper
import kotlin.reflect.KClass

/**
 * Constructed through getDefaultTiSettings, which puts SmaState first in the main list and
 * DMIState first in the sub list. The index-based casts in readStatesFromPreferences depend on
 * that order.
 */
class TiSettings(
    defaultMainStates: List<IndicatorState>,
    defaultSubStates: List<IndicatorStateBase>,
) {

    private val mainStates: List<IndicatorState> = defaultMainStates
    private val subStates: List<IndicatorStateBase> = defaultSubStates

    /**
     * Matching uses exact KClass equality, so a subclass of VolState or ObvState is not counted as
     * disabled.
     */
    private val disabledStateTypes = listOf(
        VolState::class,
        ObvState::class,
    )

    /**
     * Returns an empty list while initialized is false. Otherwise it loads the sub states, which
     * can trigger the legacy migration, and returns the classes of any VolState or ObvState in
     * them.
     */
    fun getDisabledStates(context: Context): List<KClass<out IndicatorState2>> {
        return if (initialized) {
            val subTiStates = loadSubTiStates(context)
            subTiStates.filter { it::class in disabledStateTypes }.map { it::class }
        } else {
            emptyList()
        }
    }

    /**
     * Passes each held state through copy() and casts the result back. If copy() returns some
     * other type, the cast throws ClassCastException.
     */
    fun getDefaultMainStates(): List<IndicatorState> = mainStates.map { it.copy() as IndicatorState }

    fun getDefaultSubStates(): List<IndicatorStateBase> = subStates.map { it.copy() as IndicatorStateBase }

    /**
     * While this is false, getDisabledStates returns an empty list without touching storage.
     */
    private var initialized = false

    fun loadMainTiStates(context: Context): List<IndicatorState> {
        // A null result means storage holds no main list. That case runs the migration once, then
        // tries storage again before using defaults.
        return ChartTiStateStorageHelper.MainTiStatesStorageHelper.load(context) ?: run {
            readStatesFromPreferences(context)
            ChartTiStateStorageHelper.MainTiStatesStorageHelper.load(context) ?: getDefaultMainStates()
        }
    }

    /**
     * Follows the same three steps as loadMainTiStates. One migration writes both lists, so after
     * a load of either kind, the other kind also finds a stored list if any legacy keys were
     * present.
     */
    fun loadSubTiStates(context: Context): List<IndicatorStateBase> {
        return ChartTiStateStorageHelper.SubTiStatesStorageHelper.load(context) ?: run {
            readStatesFromPreferences(context)
            ChartTiStateStorageHelper.SubTiStatesStorageHelper.load(context) ?: getDefaultSubStates()
        }
    }

    fun saveMainTiStates(context: Context, mainTiStates: List<IndicatorState>) {
        ChartTiStateStorageHelper.MainTiStatesStorageHelper.save(context, mainTiStates)
    }

    fun saveSubTiStates(context: Context, subTiStates: List<IndicatorStateBase>) {
        ChartTiStateStorageHelper.SubTiStatesStorageHelper.save(context, subTiStates)
    }

    // Moves the old preference-based TI settings into the storage helper, then removes the old keys.
    private fun readStatesFromPreferences(context: Context) {
        // The filter below picks the legacy keys: keys containing the TI prefix, plus the two
        // chart-selection keys. If none exist, the method returns before writing anything, so the
        // caller's second load gets the same storage result as the first.
        val sharedPref = ChartSettingUtil.getSharedPreference(context)
        val keys = sharedPref.all?.keys?.filter { it.contains("Chart TI-Chart1 Ti-") || it == "whichChartUpTiSelect" || it == "whichChartDownTiSelectOld" }
        // orEmpty covers a null from all or keys, and that case is treated the same as having no
        // legacy keys.
        if (keys.orEmpty().isEmpty()) {
            return
        }

        // Each getInt or getBoolean passes the current field value as its default, so a missing
        // key keeps what the state already has. SharedPreferences throws ClassCastException if a
        // key holds a different type. apply changes the object held in mainStates in place.
        val smaState = (mainStates[0] as SmaState).apply {
            timePeriod1 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "MA_ma1", timePeriod1)
            timePeriod2 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "MA_ma2", timePeriod2)
            timePeriod3 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "MA_ma3", timePeriod3)
            timePeriod4 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "MA_ma4", timePeriod4)

            isShowLine1 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "MA_en_ma1", isShowLine1)
            isShowLine2 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "MA_en_ma2", isShowLine2)
            isShowLine3 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "MA_en_ma3", isShowLine3)
            isShowLine4 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "MA_en_ma4", isShowLine4)
        }

        val emaState = (mainStates[1] as EMAState).apply {
            timePeriod1 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "EMA_ma1", timePeriod1)
            timePeriod2 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "EMA_ma2", timePeriod2)
            timePeriod3 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "EMA_ma3", timePeriod3)
            timePeriod4 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "EMA_ma4", timePeriod4)

            isShowLine1 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "EMA_en_ma1", isShowLine1)
            isShowLine2 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "EMA_en_ma2", isShowLine2)
            isShowLine3 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "EMA_en_ma3", isShowLine3)
            isShowLine4 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "EMA_en_ma4", isShowLine4)
        }

        val wmaState = (mainStates[2] as WmaState).apply {
            timePeriod1 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "WMA_ma1", timePeriod1)
            timePeriod2 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "WMA_ma2", timePeriod2)
            timePeriod3 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "WMA_ma3", timePeriod3)
            timePeriod4 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "WMA_ma4", timePeriod4)

            isShowLine1 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "WMA_en_ma1", isShowLine1)
            isShowLine2 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "WMA_en_ma2", isShowLine2)
            isShowLine3 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "WMA_en_ma3", isShowLine3)
            isShowLine4 = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "WMA_en_ma4", isShowLine4)
        }

        // Positions 3 and 4 must hold BBState and SarState. A different order throws
        // ClassCastException, and a shorter list throws IndexOutOfBoundsException.
        val bbState = (mainStates[3] as BBState).also {
            it.timePeriod = sharedPref.getInt("Chart TI-Chart1 Ti-" + "BB_interval", it.timePeriod)
            // The value is stored as a Float, so a Double goes through Float precision. A default
            // of 0.02, for example, comes back as about 0.0199999995529651.
            it.standardDeviation = sharedPref.getFloat("Chart TI-Chart1 Ti-" + "BB_noStdDev", it.standardDeviation.toFloat()).toDouble()
        }

        val sarState = (mainStates[4] as SarState).also {
            // Both SAR factors make the same Double to Float to Double round trip as the BB
            // standard deviation.
            it.accelerationFactor = sharedPref.getFloat("Chart TI-Chart1 Ti-" + "SAR_minSpeed", it.accelerationFactor.toFloat()).toDouble()
            it.maxAccelerationFactor = sharedPref.getFloat("Chart TI-Chart1 Ti-" + "SAR_maxSpeed", it.maxAccelerationFactor.toFloat()).toDouble()
        }

        // Sub-state casts use positions 0 to 9 in the order DMI, MACD, OBV, ROC, RSI, STC, STCL,
        // VOL, WILL, KDJ. applyTiSelection relies on that same order.
        val dmiState = (subStates[0] as DMIState).also {
            it.timePeriod = sharedPref.getInt("Chart TI-Chart1 Ti-" + "DMI_interval", it.timePeriod)
            it.isShowADXR = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "DMI_showAdxr", it.isShowADXR)
        }

        val macdState = (subStates[1] as MACDState).also {
            it.timePeriod1 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "MACD_macd1", it.timePeriod1)
            it.timePeriod2 = sharedPref.getInt("Chart TI-Chart1 Ti-" + "MACD_macd2", it.timePeriod2)
            it.diff = sharedPref.getInt("Chart TI-Chart1 Ti-" + "MACD_diff", it.diff)
        }

        val obvState = (subStates[2] as ObvState).also {
            it.isUseWeightedClosingPrice = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "OBV_bwc", it.isUseWeightedClosingPrice)
        }

        val rocState = (subStates[3] as RocState).also {
            it.timePeriod = sharedPref.getInt("Chart TI-Chart1 Ti-" + "ROC_interval", it.timePeriod)
        }

        val rsiState = (subStates[4] as RsiState).also {
            it.timePeriod = sharedPref.getInt("Chart TI-Chart1 Ti-" + "RSI_interval", it.timePeriod)
            it.timePeriodSMA = sharedPref.getInt("Chart TI-Chart1 Ti-" + "RSI_sma", it.timePeriodSMA)
        }

        val stcFastState = (subStates[5] as StcFastState).also {
            it.timePeriodK = sharedPref.getInt("Chart TI-Chart1 Ti-" + "STC_K", it.timePeriodK)
            it.timePeriodD = sharedPref.getInt("Chart TI-Chart1 Ti-" + "STC_D", it.timePeriodD)
        }

        val stcSlowState = (subStates[6] as StcSlowState).also {
            it.timePeriodK = sharedPref.getInt("Chart TI-Chart1 Ti-" + "STCL_K", it.timePeriodK)
            it.timePeriodD = sharedPref.getInt("Chart TI-Chart1 Ti-" + "STCL_D", it.timePeriodD)
        }

        val volState = (subStates[7] as VolState).also {
            it.timePeriodSMA = sharedPref.getInt("Chart TI-Chart1 Ti-" + "VOL_sma", it.timePeriodSMA)
        }

        val willPrState = (subStates[8] as WillPrState).also {
            it.timePeriod = sharedPref.getInt("Chart TI-Chart1 Ti-" + "WILL_interval", it.timePeriod)
            it.timePeriodSMA = sharedPref.getInt("Chart TI-Chart1 Ti-" + "WILL_sma", it.timePeriodSMA)
        }

        val kdjState = (subStates[9] as KDJState).also {
            it.rsvDay = sharedPref.getInt("Chart TI-Chart1 Ti-" + "KDJ_RSV", it.rsvDay)
            it.kDay = sharedPref.getInt("Chart TI-Chart1 Ti-" + "KDJ_K", it.kDay)
            it.dDay = sharedPref.getInt("Chart TI-Chart1 Ti-" + "KDJ_D", it.dDay)
            it.isShowK = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "KDJ_showK", it.isShowK)
            it.isShowD = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "KDJ_showD", it.isShowD)
            it.isShowJ = sharedPref.getBoolean("Chart TI-Chart1 Ti-" + "KDJ_showJ", it.isShowJ)
        }

        // These lists hold the same objects that were just updated, in the fixed order that
        // applyTiSelection indexes into.
        val mainTiStates: List<IndicatorState> = listOf(smaState, emaState, wmaState, bbState, sarState)
        val subTiStates: List<IndicatorStateBase> = listOf(
            dmiState, macdState, obvState, rocState, rsiState, stcFastState, stcSlowState, volState, willPrState, kdjState,
        )

        // Selection runs before the saves, so the stored lists include the isActive flags.
        applyTiSelection(context, mainTiStates, subTiStates)

        // Both lists are saved before any legacy key is removed, so the old values still exist
        // while the new storage is being written.
        saveMainTiStates(context, mainTiStates)
        saveSubTiStates(context, subTiStates)

        // The first apply is Kotlin's scope function that collects the removals. The trailing
        // apply is Editor.apply, which commits asynchronously.
        sharedPref.edit()?.apply {
            // The key set is read again here with the same filter as above. Once these keys are
            // gone, a later migration finds none and returns early.
            sharedPref.all.keys.filter { it.contains("Chart TI-Chart1 Ti-") || it == "whichChartUpTiSelect" || it == "whichChartDownTiSelectOld" }.forEach {
                remove(it)
            }
        }?.apply()
    }

    // Activates the indicators selected in the chart settings; falls back to SMA and VOL when none is active.
    private fun applyTiSelection(context: Context, mainStates: List<IndicatorState>, subStates: List<IndicatorStateBase>) {
        // Clearing every flag first means only the selection read below decides which states are
        // active.
        mainStates.forEach { it.isActive = false }
        subStates.forEach { it.isActive = false }

        // Only one main state is activated. For example, "bb" activates position 3, and an unknown
        // string activates none, which leaves the SMA fallback below to apply.
        when (ChartSettingUtil.getMainTiList(context)) {
            "sma" -> mainStates[0].isActive = true
            "ema" -> mainStates[1].isActive = true
            "wma" -> mainStates[2].isActive = true
            "bb" -> mainStates[3].isActive = true
            "sar" -> mainStates[4].isActive = true
            else -> {}
        }

        // Several sub states can be active at once. For example, ["rsi", "foo"] activates position
        // 4 and skips "foo" because it maps to -1. A repeated name just sets the same flag again.
        ChartSettingUtil.getSubTiList(context).forEach {
            val index = when (it) {
                "dmi" -> 0
                "macd" -> 1
                "obv" -> 2
                "roc" -> 3
                "rsi" -> 4
                "stc" -> 5
                "stcl" -> 6
                "vol" -> 7
                "will" -> 8
                "kdj" -> 9
                else -> -1
            }

            if (index != -1) {
                subStates[index].isActive = true
            }
        }

        // The fallback searches by class rather than position, and it does nothing if no SmaState
        // is present.
        if (mainStates.none { it.isActive }) {
            mainStates.firstOrNull { it::class == SmaState::class }?.isActive = true
        }

        // For example, an empty sub list from the settings leaves no sub state active, so the
        // VolState becomes active.
        if (subStates.none { it.isActive }) {
            subStates.firstOrNull { it::class == VolState::class }?.isActive = true
        }
    }

    companion object {
        @JvmStatic
        fun getDefaultTiSettings(): TiSettings {
            // The defaults activate SMA on the main chart and RSI and VOL on the sub chart. Both
            // lists are fixed in length and order for the index-based casts.
            return TiSettings(
                defaultMainStates = listOf(
                    SmaState(isActive = true),
                    EMAState(),
                    WmaState(),
                    BBState(),
                    SarState(),
                ),
                defaultSubStates = listOf(
                    DMIState(),
                    MACDState(),
                    ObvState(),
                    RocState(),
                    RsiState(isActive = true),
                    StcFastState(),
                    StcSlowState(),
                    VolState(isActive_ = true),
                    WillPrState(),
                    KDJState(),
                ),
            )
        }

    }
}
