/*
 * Writes preference keys in the older single-key form, then loads the main and sub indicator
 * states through TiSettings and checks what came through. The first test shows stored RSI and SMA
 * periods reaching the states, the chosen indicators marked active, and the old keys removed, with
 * a second load reading the same values back. The second shows an unknown main choice and an empty
 * sub choice falling back to SMA and volume, while a stored volume period is still applied. Both
 * tests use the preference file from ChartSettingUtil.
 */
package app.chart.style2

import app.indicator.state.EMAState
import app.indicator.state.KDJState
import app.indicator.state.MACDState
import app.indicator.state.RsiState
import app.indicator.state.SmaState
import app.indicator.state.VolState
import com.talrotia.library.android.util.ChartSettingUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The indicator settings the chart loads (ChartFragment and the quote chart go through TiSettings):
 * settings an older version kept as single preference keys are moved into the stored states once.
 */
@RunWith(RobolectricTestRunner::class)
class TiSettingsTest {

    /**
     * Robolectric gives each test a fresh application and clears shared preferences between tests,
     * so keys written in one test do not reach the other.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = ChartSettingUtil.getSharedPreference(context)

    @Test
    fun olderIndicatorSettingsComeBackAsStoredStatesAndTheOldKeysGo() {
        // commit writes synchronously, so the loads below see these keys.
        prefs.edit()
            .putInt("Chart TI-Chart1 Ti-RSI_interval", 9)
            .putInt("Chart TI-Chart1 Ti-MA_ma1", 7)
            .putString("whichChartUpTiSelect", "ema")
            .putString("whichChartDownTiSelectOld", "macd,kdj")
            .commit()

        val settings = TiSettings.getDefaultTiSettings()
        val sub = settings.loadSubTiStates(context)
        val main = settings.loadMainTiStates(context)

        // The sub states sit at fixed positions: index 4 casts to the RSI state, and in the other
        // test index 7 casts to the volume state.
        assertEquals(9, (sub[4] as RsiState).timePeriod)
        assertEquals(7, (main[0] as SmaState).timePeriod1)
        // Only EMA is active on main, so the chosen indicator replaces the SMA default instead of
        // joining it.
        assertEquals(listOf(EMAState::class), main.filter { it.isActive }.map { it::class })
        assertEquals(listOf(MACDState::class, KDJState::class), sub.filter { it.isActive }.map { it::class })
        // The moved keys are gone afterwards, so a later load has nothing left to move.
        assertFalse(prefs.contains("Chart TI-Chart1 Ti-RSI_interval"))
        assertFalse(prefs.contains("whichChartDownTiSelectOld"))
        // A second chart open reads the stored states, not the defaults.
        assertEquals(9, (TiSettings.getDefaultTiSettings().loadSubTiStates(context)[4] as RsiState).timePeriod)
    }

    @Test
    fun withNoKnownIndicatorChosenTheChartShowsSmaAndVolume() {
        prefs.edit()
            .putInt("Chart TI-Chart1 Ti-VOL_sma", 10)
            .putString("whichChartUpTiSelect", "none")
            .putString("whichChartDownTiSelectOld", "")
            .commit()

        val settings = TiSettings.getDefaultTiSettings()
        val sub = settings.loadSubTiStates(context)

        // "none" names no indicator, so main falls back to SMA alone, and the empty sub choice
        // falls back to volume alone.
        assertEquals(listOf(SmaState::class), settings.loadMainTiStates(context).filter { it.isActive }.map { it::class })
        assertEquals(listOf(VolState::class), sub.filter { it.isActive }.map { it::class })
        assertEquals(10, (sub[7] as VolState).timePeriodSMA)
    }
}
